package net.minecraft;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Stand-in for the game's sound loader: resolves namespace:path to assets/namespace/path under a
 * resource folder and loads WAV files asynchronously.
 */
public class class_4237
{
	private final Path resources;

	public class_4237(final Path resources)
	{
		this.resources = resources;
	}

	/**
	 * This stub loads the file again on each call, whereas the game's loader keeps one future per
	 * identifier and returns it again.
	 */
	public CompletableFuture<class_4231> method_19743(final class_2960 id)
	{
		return CompletableFuture.supplyAsync(() ->
		{
			try (AudioInputStream input = this.open(id))
			{
				final byte[] bytes = input.readAllBytes();
				return new class_4231(ByteBuffer.allocateDirect(bytes.length).put(bytes).flip(), input.getFormat());
			}
			catch (final IOException e)
			{
				throw new CompletionException(e);
			}
		});
	}

	public CompletableFuture<class_4234> method_19744(final class_2960 id, final boolean repeatInstantly)
	{
		// repeatInstantly is ignored in this stub, unlike the game's loader, which wraps the
		// stream in a repeating one when it is true.
		return CompletableFuture.supplyAsync(() -> new WavAudioStream(this.open(id)));
	}

	private AudioInputStream open(final class_2960 id)
	{
		try
		{
			return AudioSystem.getAudioInputStream(this.resources.resolve("assets").resolve(id.namespace).resolve(id.path).toFile());
		}
		catch (final IOException | UnsupportedAudioFileException e)
		{
			throw new CompletionException(e);
		}
	}
}
