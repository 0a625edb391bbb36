package net.minecraft;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

/**
 * Stand-in for the game's audio stream: its format, and the next chunk of at most size bytes, empty
 * at the end.
 */
public interface class_4234 extends Closeable
{
	AudioFormat method_19719();

	ByteBuffer method_19720(int size) throws IOException;
}
