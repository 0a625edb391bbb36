/*
 * Wraps a class_4234 and averages each chunk it returns down to one channel. The source format is
 * captured once at construction, and method_19719 reports the derived one-channel format. Both
 * read entry points take a byte count in one-channel terms and scale it up to whole source frames.
 * They fetch that many bytes from the delegate by reflection and hand them to
 * MonoAudioUtil.downmix, while close passes straight through.
 */
package com.meltavik.audio;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

import net.minecraft.class_4234;

public final class MonoAudioStream implements class_4234
{
	private final class_4234 delegate;
	private final AudioFormat sourceFormat;
	private final AudioFormat monoFormat;

	public MonoAudioStream(final class_4234 delegate)
	{
		this.delegate = delegate;
		this.sourceFormat = delegate.method_19719();
		this.monoFormat = MonoAudioUtil.monoFormat(this.sourceFormat);
	}

	@Override
	public AudioFormat method_19719()
	{
		return this.monoFormat;
	}

	public ByteBuffer method_19720(final int size) throws IOException
	{
		return this.readInternal(size);
	}

	public ByteBuffer getBuffer(final int size) throws IOException
	{
		return this.readInternal(size);
	}

	private ByteBuffer readInternal(final int size) throws IOException
	{
		// For 16-bit stereo, a request of 4096 becomes 8192 source bytes, which downmix turns back
		// into 4096.
		final int requestedBytes = MonoAudioUtil.requestedSourceBytes(size, this.sourceFormat);
		final ByteBuffer sourceChunk = this.invokeReadLikeMethod(requestedBytes);
		// Null or empty chunks come back unchanged, so whatever the delegate returns for no data
		// reaches the caller as is.
		if (sourceChunk == null || !sourceChunk.hasRemaining())
			return sourceChunk;

		return MonoAudioUtil.downmix(sourceChunk, this.sourceFormat);
	}

	@Override
	public void close() throws IOException
	{
		this.delegate.close();
	}

	private ByteBuffer invokeReadLikeMethod(final int size) throws IOException
	{
		// The names are tried in order; getMethod sees only public methods, and the first name
		// found wins.
		final String[] methodNames = new String[]{"read", "getBuffer", "method_19720"};
		for (final String methodName : methodNames)
		{
			try
			{
				final Method method = this.delegate.getClass().getMethod(methodName, int.class);
				return (ByteBuffer) method.invoke(this.delegate, size);
			}
			catch (final NoSuchMethodException ignored)
			{
			}
			catch (final IllegalAccessException e)
			{
				throw new IOException("Unable to access audio stream method " + methodName, e);
			}
			catch (final InvocationTargetException e)
			{
				final Throwable cause = e.getCause();
				if (cause instanceof IOException)
					throw (IOException) cause;
				throw new IOException("Audio stream method " + methodName + " failed", cause);
			}
		}

		throw new IOException("No compatible audio stream read method found on " + this.delegate.getClass().getName());
	}
}
