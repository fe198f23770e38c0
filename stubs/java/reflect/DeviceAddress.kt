// Stand-in for a reflection library's base marker interface (outside library; no members).
package reflect

interface DeviceAddress
