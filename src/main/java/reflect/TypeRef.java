package reflect;

/**
 * Declares nothing beyond what it inherits from DeviceAddress.
 */
public interface TypeRef extends DeviceAddress {
}
