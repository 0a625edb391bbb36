package net.minecraft;

import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

/**
 * Stand-in for the game's loaded static sound: its sample buffer and format.
 */
public class class_4231
{
	public final ByteBuffer field_18916;
	public final AudioFormat field_18917;

	public class_4231(final ByteBuffer sample, final AudioFormat format)
	{
		this.field_18916 = sample;
		this.field_18917 = format;
	}
}
