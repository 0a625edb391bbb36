/*
 * Exposes the field_18916 buffer and field_18917 format of class_4231 as Mixin getters, which
 * SoundLoaderMixin reaches by casting.
 */
package com.meltavik.mixin;

import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

import net.minecraft.class_4231;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_4231.class)
public interface StaticSoundAccessor
{
	@Accessor("field_18916")
	ByteBuffer meltavik$getSample();

	@Accessor("field_18917")
	AudioFormat meltavik$getFormat();
}
