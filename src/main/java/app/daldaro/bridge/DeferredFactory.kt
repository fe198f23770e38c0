/*
 * Builds one value per call according to kind and caches nothing, so every call creates a new
 * executor, set or list. Kinds 1 and 4 create single-thread executors with named threads, and kind
 * 7 decodes a system property into a set of bit indices. Kinds 11 and 12 build fixed lists of
 * stream combinations. The class keeps no state except kind.
 */
package app.daldaro.bridge

import android.os.Build

import app.dortabex.ExtraCombinations
import app.daldaro.device.ContentTypes
import backport.BackportedFixes
import camera.StreamCombination
import camera.StreamDefaults
import camera.StreamFormat
import camera.StreamSize
import support.DefaultHolder
import threading.NamedThreadFactory

import io.sentry.flutter.SentryFlutterPlugin

import java.util.BitSet
import java.util.concurrent.Executors

/** Deferred initializers; [kind] selects which value [invoke] creates. */
class DeferredFactory(val kind: Int) : () -> Any? {

    constructor(kind: Int, owner: Any?) : this(kind)

    /**
     * Kinds outside 0..12, negatives included, fall through to a new DefaultHolder.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> BridgeCallback(0)
        1 -> Executors.newSingleThreadExecutor(NamedThreadFactory("BrimeLioNativeCrashThread"))
        2 -> BackportedFixes()
        3 -> true
        4 -> Executors.newSingleThreadScheduledExecutor(NamedThreadFactory("BrimeLioReplayThread"))
        // Any Throwable thrown while parsing yields null rather than propagating, so callers of
        // kind 5 must accept null.
        5 -> try {
            ContentTypes.parse("application/json; charset=utf-8")
        } catch (e: Throwable) {
            null
        }
        6 -> Build.BRAND == "google"
        7 -> readBackportedFixes()
        8 -> BridgeCallback(1)
        9 -> SentryFlutterPlugin.a()
        10 -> SentryFlutterPlugin.b()
        11 -> extendedCombinations()
        12 -> fullHdCombinations()
        else -> DefaultHolder()
    }

    /**
     * Reads the comma-separated long words of the backported-fixes system
     * property and returns the indices of the bits set in them.
     */
    private fun readBackportedFixes(): Set<Int> {
        // The hidden SystemProperties class is reached by reflection; any lookup or invocation
        // failure falls back to an empty string, which ends in an empty set.
        val aliases = try {
            val properties = Class.forName("android.os.SystemProperties")
            properties.getMethod("get", String::class.java, String::class.java)
                .invoke(properties, "ro.build.backported_fixes.alias_bitset.long_list", "") as String
        } catch (e: Exception) {
            ""
        }
        // Parsing stops at the first entry that is not a number.
        val words = buildList {
            // An empty property splits into one empty part whose parse fails, so no words are
            // added; for "5,x,3" only 5 is kept.
            for (part in aliases.split(',')) {
                try {
                    add(part.toLong())
                } catch (e: NumberFormatException) {
                    break
                }
            }
        }
        // Trailing zero words are dropped, so an empty or all-zero list gives size 0; bit 0 of the
        // second long is index 64.
        val bits = BitSet.valueOf(words.toLongArray())
        val size = bits.size()
        if (size == 0) return emptySet()
        return buildSet(size) {
            var index = 0
            // Walks set bits in ascending order: for the word 5 (binary 101), index 0 is added,
            // nextSetBit(1) gives 2, which is added, and nextSetBit(3) gives -1, ending the loop.
            // The get check is needed because the walk starts at 0 whether or not bit 0 is set.
            while (index >= 0) {
                if (bits.get(index)) add(index)
                // Stops before index + 1 could overflow to a negative value.
                if (index == Int.MAX_VALUE) break
                index = bits.nextSetBit(index + 1)
            }
        }
    }

    /**
     * Two single-stream PRIV combinations, at 1080p and 720p in 16:9, come first, then whatever
     * ExtraCombinations.of returns for each size pair, appended in the order listed.
     */
    private fun extendedCombinations(): List<StreamCombination> {
        val list = ArrayList<StreamCombination>()
        val useCase = StreamDefaults.defaultUseCase
        val priv = StreamFormat.PRIV
        val fullHd = StreamSize.S1080P_16_9
        val first = StreamCombination()
        first.add(io.sentry.util.g_2.r(priv, fullHd, useCase))
        list.add(first)
        val hd = StreamSize.S720P_16_9
        val second = StreamCombination()
        second.add(io.sentry.util.g_2.r(priv, hd, useCase))
        list.add(second)
        val maximum = StreamSize.MAXIMUM_16_9
        list.addAll(ExtraCombinations.of(fullHd, maximum))
        val uhd = StreamSize.UHD
        list.addAll(ExtraCombinations.of(fullHd, uhd))
        list.addAll(ExtraCombinations.of(fullHd, StreamSize.S1440P_16_9))
        list.addAll(ExtraCombinations.of(fullHd, fullHd))
        list.addAll(ExtraCombinations.of(hd, maximum))
        list.addAll(ExtraCombinations.of(hd, uhd))
        list.addAll(ExtraCombinations.of(hd, fullHd))
        val maximumFourByThree = StreamSize.MAXIMUM_4_3
        list.addAll(ExtraCombinations.of(StreamSize.X_VGA, maximumFourByThree))
        list.addAll(ExtraCombinations.of(StreamSize.S1080P_4_3, maximumFourByThree))
        return list
    }

    /**
     * Four combinations in fixed order, each starting with a PRIV 1080p 16:9 stream: paired with
     * another 1080p, with 1440p, with UHD, and a three-stream set with a YUV 1080p stream between
     * two PRIV ones.
     */
    private fun fullHdCombinations(): List<StreamCombination> {
        val list = ArrayList<StreamCombination>()
        val useCase = StreamDefaults.defaultUseCase
        val priv = StreamFormat.PRIV
        val fullHd = StreamSize.S1080P_16_9
        val first = StreamCombination()
        first.add(io.sentry.util.g_2.r(priv, fullHd, useCase))
        first.add(io.sentry.util.g_2.r(priv, fullHd, useCase))
        list.add(first)
        val second = StreamCombination()
        second.add(io.sentry.util.g_2.r(priv, fullHd, useCase))
        second.add(io.sentry.util.g_2.r(priv, StreamSize.S1440P_16_9, useCase))
        list.add(second)
        val third = StreamCombination()
        third.add(io.sentry.util.g_2.r(priv, fullHd, useCase))
        third.add(io.sentry.util.g_2.r(priv, StreamSize.UHD, useCase))
        list.add(third)
        val fourth = StreamCombination()
        fourth.add(io.sentry.util.g_2.r(priv, fullHd, useCase))
        fourth.add(io.sentry.util.g_2.r(StreamFormat.YUV, fullHd, useCase))
        fourth.add(io.sentry.util.g_2.r(priv, fullHd, useCase))
        list.add(fourth)
        return list
    }
}
