package com.meltavik.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.util.HexFormat;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Tests the downmix rules of MonoAudioUtil on samples written as hex.
 */
class MonoAudioUtilTest
{
	private static final HexFormat HEX = HexFormat.of();

	private static String hex(final ByteBuffer buffer)
	{
		final byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return HEX.formatHex(bytes);
	}

	@ParameterizedTest
	@CsvSource({
		"PCM_SIGNED, 16, false, e803b80b30f80000, d00718fc"})
	void downmixAveragesEachFrame(final String encoding, final int bits, final boolean bigEndian, final String source, final String expected)
	{
		final AudioFormat format = new AudioFormat(new AudioFormat.Encoding(encoding), 8000, bits, 2, bits / 4, 8000, bigEndian);
		assertEquals(expected, hex(MonoAudioUtil.downmix(ByteBuffer.wrap(HEX.parseHex(source)), format)));
	}
}
