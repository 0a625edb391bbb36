/*
 * Hooks two loader methods of class_4237 at return and replaces each returned CompletableFuture
 * with one that converts its result once it completes. Loaded class_4231 sounds are rebuilt
 * through MonoAudioUtil.toMono, using the sample buffer and format read via StaticSoundAccessor.
 * class_4234 results with more than one channel are wrapped in MonoAudioStream. Null results pass
 * through, and a failed original future stays failed without running the conversion.
 */
package com.meltavik.mixin;

import com.meltavik.audio.MonoAudioStream;
import com.meltavik.audio.MonoAudioUtil;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2960;
import net.minecraft.class_4231;
import net.minecraft.class_4234;
import net.minecraft.class_4237;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_4237.class)
public abstract class SoundLoaderMixin
{
	/**
	 * cancellable is required because setReturnValue on a non-cancellable callback throws.
	 */
	@Inject(
		method = "method_19743(Lnet/minecraft/class_2960;)Ljava/util/concurrent/CompletableFuture;",
		at = @At("RETURN"),
		cancellable = true)
	private void meltavik$forceStaticSoundsMono(final class_2960 id, final CallbackInfoReturnable<CompletableFuture<class_4231>> cir)
	{
		final CompletableFuture<class_4231> originalFuture = cir.getReturnValue();
		cir.setReturnValue(originalFuture.thenApply(sound ->
		{
			if (sound == null)
				return null;

			// The cast works because StaticSoundAccessor is mixed into class_4231.
			final StaticSoundAccessor accessor = (StaticSoundAccessor) sound;
			return MonoAudioUtil.toMono(sound, accessor.meltavik$getSample(), accessor.meltavik$getFormat());
		}));
	}

	@Inject(
		method = "method_19744(Lnet/minecraft/class_2960;Z)Ljava/util/concurrent/CompletableFuture;",
		at = @At("RETURN"),
		cancellable = true)
	private void meltavik$forceStreamedSoundsMono(final class_2960 id, final boolean repeatInstantly, final CallbackInfoReturnable<CompletableFuture<class_4234>> cir)
	{
		final CompletableFuture<class_4234> originalFuture = cir.getReturnValue();
		cir.setReturnValue(originalFuture.thenApply(stream ->
		{
			if (stream == null)
				return null;
			return MonoAudioUtil.shouldConvert(stream.method_19719()) ? new MonoAudioStream(stream) : stream;
		}));
	}
}
