/*
 * Converts multi-channel PCM audio to one channel by averaging the channels of each frame.
 * shouldConvert decides whether conversion applies, monoFormat describes the result and downmix
 * does the work. In downmix, readSample decodes each sample to a double in -1..1, the frame's
 * values are averaged, and writeSample encodes the mean in the source encoding, bit depth and byte
 * order. toMono applies this to a whole class_4231, while requestedSourceBytes sizes reads for
 * MonoAudioStream.
 */
package com.meltavik.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

import net.minecraft.class_4231;

public final class MonoAudioUtil
{
	private MonoAudioUtil()
	{
	}

	public static class_4231 toMono(final class_4231 sound, final ByteBuffer sourceSample, final AudioFormat sourceFormat)
	{
		// Returns the given object unchanged for formats that need no conversion or when there is
		// no sample buffer.
		if (!shouldConvert(sourceFormat) || sourceSample == null)
			return sound;

		final ByteBuffer monoSample = downmix(sourceSample, sourceFormat);
		final AudioFormat monoFormat = monoFormat(sourceFormat);
		return new class_4231(monoSample, monoFormat);
	}

	public static boolean shouldConvert(final AudioFormat format)
	{
		// 16-bit stereo with frame size 4 passes; any one-channel format fails.
		return format != null && format.getChannels() > 1 && frameSizePerChannel(format) > 0;
	}

	public static AudioFormat monoFormat(final AudioFormat sourceFormat)
	{
		// Only channels and frame size change: 16-bit stereo with frame size 4 becomes one channel
		// with frame size 2.
		final int frameSize = frameSizePerChannel(sourceFormat);
		return new AudioFormat(
			sourceFormat.getEncoding(),
			sourceFormat.getSampleRate(),
			sourceFormat.getSampleSizeInBits(),
			1,
			frameSize,
			sourceFormat.getFrameRate(),
			sourceFormat.isBigEndian(),
			sourceFormat.properties());
	}

	public static ByteBuffer downmix(final ByteBuffer sourceBuffer, final AudioFormat sourceFormat)
	{
		// Reads from a slice of the caller's position through limit, so the caller's position and
		// limit are left untouched.
		final ByteBuffer source = sourceBuffer.slice().order(byteOrder(sourceFormat));

		final int channels = sourceFormat.getChannels();
		final int sampleBytes = bytesPerSample(sourceFormat);
		final int sourceFrameSize = sourceFormat.getFrameSize();
		// With nothing to mix or less than one whole frame, an unchanged copy is returned instead.
		if (channels <= 1 || sampleBytes <= 0 || sourceFrameSize <= 0 || source.limit() < sourceFrameSize)
			return copyDirect(sourceBuffer, sourceFormat);

		// Integer division drops a trailing partial frame: 10 bytes of 16-bit stereo give 2
		// frames.
		final int frameCount = source.limit() / sourceFrameSize;
		final ByteBuffer target = ByteBuffer.allocateDirect(frameCount * sampleBytes).order(byteOrder(sourceFormat));

		for (int frame = 0; frame < frameCount; ++frame)
		{
			final int frameStart = frame * sourceFrameSize;
			double mixed = 0.0D;
			for (int channel = 0; channel < channels; ++channel)
			{
				final int sampleOffset = frameStart + channel * sampleBytes;
				mixed += readSample(source, sampleOffset, sourceFormat);
			}
			// For signed 16-bit stereo, left 32767 and right 0 decode to 1.0 and 0.0, average 0.5
			// and encode as round(0.5 * 32767) = 16384.
			writeSample(target, mixed / channels, sourceFormat);
		}

		// Relative puts advanced the position, so flip sets the limit to the bytes written and
		// rewinds for reading.
		target.flip();
		return target;
	}

	public static int requestedSourceBytes(final int monoTargetBytes, final AudioFormat sourceFormat)
	{
		final int sourceFrameSize = sourceFormat.getFrameSize();
		final int monoFrameSize = frameSizePerChannel(sourceFormat);
		if (sourceFrameSize <= 0 || monoFrameSize <= 0)
			return monoTargetBytes;

		// Rounds up to whole frames, at least one: for 16-bit stereo, 3 mono bytes become 2 frames
		// or 8 source bytes.
		final int framesRequested = Math.max(1, (int) Math.ceil((double) monoTargetBytes / monoFrameSize));
		return framesRequested * sourceFrameSize;
	}

	private static ByteBuffer copyDirect(final ByteBuffer sourceBuffer, final AudioFormat sourceFormat)
	{
		final ByteBuffer source = sourceBuffer.slice().order(byteOrder(sourceFormat));
		final ByteBuffer copy = ByteBuffer.allocateDirect(source.remaining()).order(byteOrder(sourceFormat));
		copy.put(source);
		copy.flip();
		return copy;
	}

	private static int bytesPerSample(final AudioFormat format)
	{
		final int bits = format.getSampleSizeInBits();
		return bits > 0 ? bits / 8 : 0;
	}

	private static int frameSizePerChannel(final AudioFormat format)
	{
		final int frameSize = format.getFrameSize();
		final int channels = format.getChannels();
		if (frameSize > 0 && channels > 0)
			return frameSize / channels;
		return bytesPerSample(format);
	}

	private static ByteOrder byteOrder(final AudioFormat format)
	{
		return format.isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
	}

	private static double readSample(final ByteBuffer buffer, final int offset, final AudioFormat format)
	{
		final AudioFormat.Encoding encoding = format.getEncoding();
		final int bits = format.getSampleSizeInBits();

		if (AudioFormat.Encoding.PCM_FLOAT.equals(encoding))
		{
			if (bits == 32)
				return clamp(buffer.getFloat(offset));
			if (bits == 64)
				return clamp(buffer.getDouble(offset));
		}

		final int raw;
		// Absolute gets leave the source position unmoved and use the byte order set in downmix;
		// read24 takes the order explicitly.
		switch (bits)
		{
			case 8:
				// Read signed; the unsigned branch below masks it to 0..255.
				raw = buffer.get(offset);
				break;
			case 16:
				raw = buffer.getShort(offset);
				break;
			case 24:
				raw = read24(buffer, offset, format.isBigEndian());
				break;
			case 32:
				raw = buffer.getInt(offset);
				break;
			default:
				raw = 0;
				break;
		}

		if (AudioFormat.Encoding.PCM_UNSIGNED.equals(encoding))
		{
			// Maps 0..max onto -1..1: for 8 bits, 0 gives -1.0, 128 about 0.004 and 255 gives 1.0.
			final long maxUnsigned = (1L << bits) - 1L;
			return (raw & maxUnsigned) / (maxUnsigned / 2.0D) - 1.0D;
		}

		// Divides by the positive peak, so -32768 in 16 bits clamps to -1.0.
		final double maxSigned = (1L << (bits - 1)) - 1L;
		return clamp(raw / maxSigned);
	}

	private static void writeSample(final ByteBuffer target, final double sample, final AudioFormat format)
	{
		final AudioFormat.Encoding encoding = format.getEncoding();
		final int bits = format.getSampleSizeInBits();
		final double clamped = clamp(sample);

		if (AudioFormat.Encoding.PCM_FLOAT.equals(encoding))
		{
			if (bits == 32)
			{
				target.putFloat((float) clamped);
				return;
			}
			if (bits == 64)
			{
				target.putDouble(clamped);
				return;
			}
		}

		if (AudioFormat.Encoding.PCM_UNSIGNED.equals(encoding))
		{
			final long maxUnsigned = (1L << bits) - 1L;
			// For 8 bits, 0.0 encodes as round(127.5) = 128 and -1.0 as 0.
			final long encoded = Math.round((clamped + 1.0D) * 0.5D * maxUnsigned);
			writeIntegerSample(target, encoded, bits, format.isBigEndian());
			return;
		}

		final long maxSigned = (1L << (bits - 1)) - 1L;
		// Scaling is symmetric, so -1.0 encodes as -32767 in 16 bits.
		final long encoded = Math.round(clamped * maxSigned);
		writeIntegerSample(target, encoded, bits, format.isBigEndian());
	}

	private static void writeIntegerSample(final ByteBuffer target, final long value, final int bits, final boolean bigEndian)
	{
		switch (bits)
		{
			case 8:
				target.put((byte) value);
				break;
			case 16:
				target.putShort((short) value);
				break;
			case 24:
				// ByteBuffer has no 24-bit put, so write24 orders the three bytes itself.
				write24(target, (int) value, bigEndian);
				break;
			case 32:
				target.putInt((int) value);
				break;
		}
	}

	private static int read24(final ByteBuffer buffer, final int offset, final boolean bigEndian)
	{
		final int b0 = buffer.get(offset) & 0xff;
		final int b1 = buffer.get(offset + 1) & 0xff;
		final int b2 = buffer.get(offset + 2) & 0xff;
		int value = bigEndian ? ((b0 << 16) | (b1 << 8) | b2) : (b0 | (b1 << 8) | (b2 << 16));
		// Sign-extends bit 23, so bytes 0xFF 0xFF 0xFF read as -1.
		if ((value & 0x800000) != 0)
			value |= 0xff000000;
		return value;
	}

	private static void write24(final ByteBuffer buffer, final int value, final boolean bigEndian)
	{
		if (bigEndian)
		{
			buffer.put((byte) ((value >> 16) & 0xff));
			buffer.put((byte) ((value >> 8) & 0xff));
			buffer.put((byte) (value & 0xff));
		}
		else
		{
			buffer.put((byte) (value & 0xff));
			buffer.put((byte) ((value >> 8) & 0xff));
			buffer.put((byte) ((value >> 16) & 0xff));
		}
	}

	private static double clamp(final double value)
	{
		return Math.max(-1.0D, Math.min(1.0D, value));
	}
}
