/*
 * Drives MonoAudioStream over a fake stereo 16-bit class_4234 delegate and checks the reported
 * format, how many source bytes it requests, which read method it calls and how delegate failures
 * reach the caller. The nested delegates differ only in what their read methods do or in their
 * visibility.
 */
package com.meltavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.meltavik.audio.MonoAudioStream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

import net.minecraft.class_4234;

import org.junit.jupiter.api.Test;

/**
 * Tests MonoAudioStream's read paths. It stands outside MonoAudioStream's package, so a non-public
 * delegate's methods are out of its reach.
 */
class MonoAudioStreamTest
{
	/**
	 * Records the last requested size, throws the preset failure if there is one, and otherwise
	 * returns one stereo frame whose two little-endian samples are 1000 and 3000.
	 */
	public static class Delegate implements class_4234
	{
		int requested;
		Exception failure;

		@Override
		public AudioFormat method_19719()
		{
			return new AudioFormat(8000, 16, 2, true, false);
		}

		@Override
		public ByteBuffer method_19720(final int size) throws IOException
		{
			this.requested = size;
			if (this.failure instanceof IOException)
				throw (IOException) this.failure;
			if (this.failure != null)
				throw (RuntimeException) this.failure;
			return ByteBuffer.wrap(new byte[]{(byte) 0xe8, 0x03, (byte) 0xb8, 0x0b});
		}

		@Override
		public void close()
		{
		}
	}

	/**
	 * Adds a public read(int) returning an empty buffer; the test expects MonoAudioStream to use
	 * it in place of method_19720 and to return that same buffer unchanged.
	 */
	public static class ReadingDelegate extends Delegate
	{
		final ByteBuffer empty = ByteBuffer.allocate(0);

		public ByteBuffer read(final int size)
		{
			return this.empty;
		}
	}

	/**
	 * A non-public class; the test expects an IOException through it even though no failure is
	 * set.
	 */
	static class HiddenDelegate extends Delegate
	{
		@Override
		public ByteBuffer method_19720(final int size) throws IOException
		{
			return super.method_19720(size);
		}
	}

	@Test
	void readsWholeSourceFramesAsMono() throws IOException
	{
		final Delegate delegate = new Delegate();
		final MonoAudioStream stream = new MonoAudioStream(delegate);
		assertEquals(1, stream.method_19719().getChannels());
		// A 4096-byte mono request must ask the delegate for 8192 bytes, one 4-byte stereo frame
		// per 2-byte mono sample, and the first mono sample is (1000 + 3000) / 2 = 2000.
		assertEquals(2000, stream.method_19720(4096).order(ByteOrder.LITTLE_ENDIAN).getShort());
		assertEquals(8192, delegate.requested);
	}

	@Test
	void prefersReadAndPassesEmptyChunkThrough() throws IOException
	{
		final ReadingDelegate delegate = new ReadingDelegate();
		assertSame(delegate.empty, new MonoAudioStream(delegate).method_19720(4096));
	}

	@Test
	void readFailuresAreIOExceptions()
	{
		final Delegate delegate = new Delegate();
		final IOException ioFailure = new IOException();
		delegate.failure = ioFailure;
		// An IOException must pass through as the same object, while a runtime failure must arrive
		// as the cause of a new IOException.
		assertSame(ioFailure, assertThrows(IOException.class, () -> new MonoAudioStream(delegate).method_19720(2)));
		final IllegalStateException otherFailure = new IllegalStateException();
		delegate.failure = otherFailure;
		assertSame(otherFailure, assertThrows(IOException.class, () -> new MonoAudioStream(delegate).method_19720(2)).getCause());
		assertThrows(IOException.class, () -> new MonoAudioStream(new HiddenDelegate()).method_19720(2));
	}
}
