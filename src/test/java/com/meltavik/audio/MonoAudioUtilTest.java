/*
 * Checks MonoAudioUtil's static helpers against byte strings written as hex: downmixing one frame
 * across encodings, sample sizes and byte orders; reading only the buffer's position-to-limit
 * window without moving it; returning mono or shorter-than-a-frame input unchanged; sizing the
 * source request; and leaving a sound as it is when it is already mono or has no samples.
 */
package com.meltavik.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.ByteBuffer;
import java.util.HexFormat;

import javax.sound.sampled.AudioFormat;

import net.minecraft.class_4231;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Tests the downmix rules of MonoAudioUtil on samples written as hex.
 */
class MonoAudioUtilTest
{
	private static final HexFormat HEX = HexFormat.of();
	private static final AudioFormat STEREO = new AudioFormat(8000, 16, 2, true, false);

	private static String hex(final ByteBuffer buffer)
	{
		final byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return HEX.formatHex(bytes);
	}

	/**
	 * In the first row, the frames (1000, 3000) and (-2000, 0) average to 2000 and -1000, written
	 * as d007 and 18fc; in the unsigned 8-bit row, 100 and 200 give 150.
	 */
	@ParameterizedTest
	@CsvSource({
		"PCM_SIGNED, 16, false, e803b80b30f80000, d00718fc",
		"PCM_SIGNED, 8, false, c0c0, c0",
		"PCM_UNSIGNED, 8, false, 64c8, 96",
		"PCM_SIGNED, 24, true, 100000d00000, f00000",
		"PCM_UNSIGNED, 32, false, 00000080000000c0, 000000a0",
		"PCM_FLOAT, 32, false, 0000803e0000403f, 0000003f",
		"PCM_FLOAT, 64, true, 3fe0000000000000bff8000000000000, bfd0000000000000"})
	void downmixAveragesEachFrame(final String encoding, final int bits, final boolean bigEndian, final String source, final String expected)
	{
		// The frame size bits / 4 is two channels of bits / 8 bytes, so 4 bytes for 16-bit and 6
		// for 24-bit samples.
		final AudioFormat format = new AudioFormat(new AudioFormat.Encoding(encoding), 8000, bits, 2, bits / 4, 8000, bigEndian);
		assertEquals(expected, hex(MonoAudioUtil.downmix(ByteBuffer.wrap(HEX.parseHex(source)), format)));
	}

	@Test
	void downmixReadsOnlyCallerWindowAndDropsPartialFrame()
	{
		// The window from 2 to 7 holds one whole stereo frame plus one stray byte; the ff bytes
		// outside it must be ignored and the stray byte dropped.
		final ByteBuffer source = ByteBuffer.wrap(HEX.parseHex("ffffe803b80b01ffff")).position(2).limit(7);
		assertEquals("d007", hex(MonoAudioUtil.downmix(source, STEREO)));
		assertEquals(2, source.position());
		assertEquals(7, source.limit());
	}

	@ParameterizedTest
	@CsvSource({"1, e803b80b", "2, e803"})
	void downmixCopiesMonoAndShortInput(final int channels, final String source)
	{
		final AudioFormat format = new AudioFormat(8000, 16, channels, true, false);
		assertEquals(source, hex(MonoAudioUtil.downmix(ByteBuffer.wrap(HEX.parseHex(source)), format)));
	}

	@ParameterizedTest
	@CsvSource({"3, 8", "0, 4"})
	void requestedSourceBytesAreWholeFrames(final int monoBytes, final int sourceBytes)
	{
		assertEquals(sourceBytes, MonoAudioUtil.requestedSourceBytes(monoBytes, STEREO));
	}

	@Test
	void toMonoKeepsMonoAndMissingSamples()
	{
		// Both checks expect the very same object back, whether the format is mono or the sample
		// buffer is null.
		final class_4231 sound = new class_4231(null, null);
		assertSame(sound, MonoAudioUtil.toMono(sound, ByteBuffer.allocate(2), new AudioFormat(8000, 16, 1, true, false)));
		assertSame(sound, MonoAudioUtil.toMono(sound, null, STEREO));
	}
}
