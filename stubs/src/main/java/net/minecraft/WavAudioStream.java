/*
 * Rounds each requested size down to whole frames, so a request smaller than one frame reads
 * nothing and gives an empty buffer.
 */
package net.minecraft;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

/**
 * Stand-in for the game's Ogg decoder stream: reads whole PCM frames from a WAV file.
 */
public final class WavAudioStream implements class_4234
{
	private final AudioInputStream input;

	public WavAudioStream(final AudioInputStream input)
	{
		this.input = input;
	}

	@Override
	public AudioFormat method_19719()
	{
		return this.input.getFormat();
	}

	@Override
	public ByteBuffer method_19720(final int size) throws IOException
	{
		final int frameSize = this.input.getFormat().getFrameSize();
		final byte[] bytes = this.input.readNBytes(size / frameSize * frameSize);
		return ByteBuffer.allocateDirect(bytes.length).put(bytes).flip();
	}

	@Override
	public void close() throws IOException
	{
		this.input.close();
	}
}
