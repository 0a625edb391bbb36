/*
 * Serves Mixin the bytes and classes it asks for. Class files are read untransformed through this
 * class's own loader, classes are resolved in the launcher's game loader, and global properties
 * live in a map on this instance. The transformer factory that Mixin offers is kept so the
 * launcher can build its transformer from it.
 */
package net.fabricmc.loader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/**
 * Stand-in for the mod loader's Mixin service: reads class bytes from the class path, finds classes
 * through the launcher's game class loader and keeps Mixin's global properties and transformer.
 */
public final class MixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider, IGlobalPropertyService
{
	static IMixinTransformerFactory transformerFactory;

	private final Map<IPropertyKey, Object> properties = new HashMap<>();

	private record Key(String name) implements IPropertyKey
	{
	}

	@Override
	public void offer(final IMixinInternal internal)
	{
		super.offer(internal);
		if (internal instanceof IMixinTransformerFactory)
			transformerFactory = (IMixinTransformerFactory) internal;
	}

	@Override
	public String getName()
	{
		return "Stand-in loader";
	}

	@Override
	public boolean isValid()
	{
		return true;
	}

	@Override
	public IClassProvider getClassProvider()
	{
		return this;
	}

	@Override
	public IClassBytecodeProvider getBytecodeProvider()
	{
		return this;
	}

	@Override
	public ITransformerProvider getTransformerProvider()
	{
		return null;
	}

	@Override
	public IClassTracker getClassTracker()
	{
		return null;
	}

	@Override
	public IMixinAuditTrail getAuditTrail()
	{
		return null;
	}

	@Override
	public Collection<String> getPlatformAgents()
	{
		return List.of();
	}

	@Override
	public IContainerHandle getPrimaryContainer()
	{
		return new ContainerHandleVirtual(this.getName());
	}

	@Override
	public InputStream getResourceAsStream(final String name)
	{
		return MixinService.class.getClassLoader().getResourceAsStream(name);
	}

	@Override
	public URL[] getClassPath()
	{
		return new URL[0];
	}

	@Override
	public Class<?> findClass(final String name) throws ClassNotFoundException
	{
		return this.findClass(name, true);
	}

	@Override
	public Class<?> findClass(final String name, final boolean initialize) throws ClassNotFoundException
	{
		return Class.forName(name, initialize, Launcher.gameLoader);
	}

	@Override
	public Class<?> findAgentClass(final String name, final boolean initialize) throws ClassNotFoundException
	{
		return Class.forName(name, initialize, MixinService.class.getClassLoader());
	}

	@Override
	public ClassNode getClassNode(final String name) throws ClassNotFoundException, IOException
	{
		return this.getClassNode(name, true, 0);
	}

	@Override
	public ClassNode getClassNode(final String name, final boolean runTransformers) throws ClassNotFoundException, IOException
	{
		return this.getClassNode(name, runTransformers, 0);
	}

	/**
	 * runTransformers is ignored, so the bytes always come raw from the class path, whereas
	 * Fabric's service passes the flag on to its launcher when fetching class bytes.
	 */
	@Override
	public ClassNode getClassNode(final String name, final boolean runTransformers, final int readerFlags) throws ClassNotFoundException, IOException
	{
		try (InputStream input = this.getResourceAsStream(name.replace('.', '/') + ".class"))
		{
			if (input == null)
				throw new ClassNotFoundException(name);
			final ClassNode node = new ClassNode();
			new ClassReader(input).accept(node, readerFlags);
			return node;
		}
	}

	@Override
	public IPropertyKey resolveKey(final String name)
	{
		return new Key(name);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getProperty(final IPropertyKey key)
	{
		return (T) this.properties.get(key);
	}

	@Override
	public void setProperty(final IPropertyKey key, final Object value)
	{
		this.properties.put(key, value);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getProperty(final IPropertyKey key, final T defaultValue)
	{
		return (T) this.properties.getOrDefault(key, defaultValue);
	}

	@Override
	public String getPropertyString(final IPropertyKey key, final String defaultValue)
	{
		return Objects.toString(this.properties.get(key), defaultValue);
	}
}
