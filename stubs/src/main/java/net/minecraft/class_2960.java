package net.minecraft;

/**
 * Stand-in for the game's resource identifier, made from "namespace:path"; without a colon the
 * namespace is minecraft.
 */
public final class class_2960
{
	public final String namespace;
	public final String path;

	public class_2960(final String id)
	{
		final int colon = id.indexOf(':');
		this.namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
		this.path = id.substring(colon + 1);
	}

	@Override
	public String toString()
	{
		return this.namespace + ":" + this.path;
	}
}
