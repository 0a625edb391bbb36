/*
 * Unlike the game's client main, which parses option flags and starts the game, this takes three
 * kinds of positional argument and only exercises the sound loader. For each id it writes the
 * whole-loaded and the streamed PCM as WAV files.
 */
package net.minecraft.client.main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.class_2960;
import net.minecraft.class_4231;
import net.minecraft.class_4234;
import net.minecraft.class_4237;

/**
 * Stand-in for the game's sound engine. Arguments: resource folder, output folder, sound ids. Each
 * sound is loaded whole and streamed, and both results are printed and written as WAV files.
 */
public final class Main
{
	public static void main(final String[] args) throws IOException
	{
		final class_4237 loader = new class_4237(Path.of(args[0]));
		final Path output = Path.of(args[1]);
		for (int i = 2; i < args.length; ++i)
		{
			final class_2960 id = new class_2960(args[i]);
			final class_4231 sound = loader.method_19743(id).join();
			write(output.resolve("static"), id, sound.field_18917, bytes(sound.field_18916));

			final ByteArrayOutputStream streamed = new ByteArrayOutputStream();
			final AudioFormat format;
			try (class_4234 stream = loader.method_19744(id, false).join())
			{
				format = stream.method_19719();
				for (ByteBuffer chunk = stream.method_19720(4096); chunk != null && chunk.hasRemaining(); chunk = stream.method_19720(4096))
					streamed.write(bytes(chunk));
			}
			write(output.resolve("streamed"), id, format, streamed.toByteArray());
		}
	}

	private static byte[] bytes(final ByteBuffer buffer)
	{
		final byte[] bytes = new byte[buffer.remaining()];
		buffer.duplicate().get(bytes);
		return bytes;
	}

	private static void write(final Path folder, final class_2960 id, final AudioFormat format, final byte[] data) throws IOException
	{
		System.out.println(folder.getFileName() + " " + id + ": " + format + ", " + data.length + " bytes");
		final Path file = folder.resolve(id.namespace).resolve(id.path);
		Files.createDirectories(file.getParent());
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, data.length / format.getFrameSize()), AudioFileFormat.Type.WAVE, file.toFile());
	}
}
