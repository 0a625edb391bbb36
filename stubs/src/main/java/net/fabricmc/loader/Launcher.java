/*
 * Boots Mixin for the client side, loads game and mod classes through the mixin transformer, runs
 * the client entrypoints, then calls the game's main with the unchanged arguments. Unlike Fabric
 * Loader, which gathers every mod's metadata, it reads a single fabric.mod.json from its own class
 * path. Mixin configs and entrypoints must be plain strings here, where Fabric also accepts
 * objects. "main" entrypoints are never run, though Fabric runs them before the client ones.
 */
package net.fabricmc.loader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for the mod loader's client launch: boots Mixin with the mods' configurations, loads game
 * and mod classes through the mixin transformer, calls the client entry points, then runs the game's
 * main with the remaining arguments.
 */
public final class Launcher
{
	private static final String[] PARENT_PACKAGES = {"java.", "javax.", "jdk.", "sun.", "org.spongepowered.", "org.objectweb.", "com.google.", "net.fabricmc."};

	static ClassLoader gameLoader;

	private Launcher()
	{
	}

	public static void main(final String[] args) throws Exception
	{
		MixinBootstrap.init();
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		final ClassLoader parent = Launcher.class.getClassLoader();
		final JsonObject mod;
		try (Reader reader = new InputStreamReader(parent.getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8))
		{
			mod = new JsonParser().parse(reader).getAsJsonObject();
		}
		for (final JsonElement config : mod.getAsJsonArray("mixins"))
			Mixins.addConfiguration(config.getAsString());

		final Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		final IMixinTransformer transformer = (IMixinTransformer) MixinService.transformerFactory.createTransformer();

		gameLoader = new ClassLoader(parent)
		{
			@Override
			protected Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException
			{
				if (Arrays.stream(PARENT_PACKAGES).anyMatch(name::startsWith))
					return super.loadClass(name, resolve);
				synchronized (this)
				{
					final Class<?> loaded = this.findLoadedClass(name);
					if (loaded != null)
						return loaded;
					try (InputStream input = parent.getResourceAsStream(name.replace('.', '/') + ".class"))
					{
						if (input == null)
							throw new ClassNotFoundException(name);
						final byte[] bytes = transformer.transformClassBytes(name, name, input.readAllBytes());
						return this.defineClass(name, bytes, 0, bytes.length);
					}
					catch (final IOException e)
					{
						throw new ClassNotFoundException(name, e);
					}
				}
			}
		};
		for (final JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client"))
			((ClientModInitializer) gameLoader.loadClass(entrypoint.getAsString()).getConstructor().newInstance()).onInitializeClient();
		gameLoader.loadClass("net.minecraft.client.main.Main").getMethod("main", String[].class).invoke(null, (Object) args);
	}
}
