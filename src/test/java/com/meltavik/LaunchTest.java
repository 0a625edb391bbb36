package com.meltavik;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.fabricmc.loader.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in host once, so the woven sound loader converts a stereo WAV on both paths and
 * leaves a mono WAV as it is.
 */
class LaunchTest
{
	@TempDir
	Path folder;

	@Test
	void hostLoadsSoundsAsMono() throws Exception
	{
		final short[] samples = new short[2000];
		for (int i = 0; i < samples.length; ++i)
			samples[i] = (short) (i % 2 == 0 ? i * 7 : -i * 3);
		final Path sounds = Files.createDirectories(this.folder.resolve("resources/assets/meltavik"));
		// The same 2000 samples make 1000 stereo frames here and 2000 mono frames below.
		write(sounds.resolve("stereo.wav"), samples, 2);
		write(sounds.resolve("mono.wav"), samples, 1);

		final Path output = this.folder.resolve("output");
		// The arguments follow the order the game's main reads: resource folder, output folder,
		// then sound ids.
		Launcher.main(new String[]{this.folder.resolve("resources").toString(), output.toString(), "meltavik:stereo.wav", "meltavik:mono.wav"});

		for (final String path : new String[]{"static", "streamed"})
		{
			try (AudioInputStream input = AudioSystem.getAudioInputStream(output.resolve(path + "/meltavik/stereo.wav").toFile()))
			{
				assertEquals(1, input.getFormat().getChannels());
				final ByteBuffer mono = ByteBuffer.wrap(input.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
				// 1000 frames of one 16-bit channel take 2000 bytes, which equals the sample
				// count.
				assertEquals(samples.length, mono.capacity());
				// The 0.5 tolerance accepts a result rounded either way from the half-unit
				// averages, such as -1 or -2 for -1.5.
				for (int frame = 0; frame < samples.length / 2; ++frame)
					assertEquals((samples[2 * frame] + samples[2 * frame + 1]) / 2.0D, mono.getShort(), 0.5D);
			}
			// Comparing the whole files, headers included, checks that format and length are also
			// unchanged.
			assertArrayEquals(Files.readAllBytes(sounds.resolve("mono.wav")), Files.readAllBytes(output.resolve(path + "/meltavik/mono.wav")));
		}
	}

	private static void write(final Path file, final short[] samples, final int channels) throws IOException
	{
		final ByteBuffer bytes = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (final short sample : samples)
			bytes.putShort(sample);
		final AudioFormat format = new AudioFormat(8000, 16, channels, true, false);
		// The frame length is the sample count over the channel count, so stereo gets half as many
		// frames.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes.array()), format, samples.length / channels), AudioFileFormat.Type.WAVE, file.toFile());
	}
}
