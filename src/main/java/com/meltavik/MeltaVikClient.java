/*
 * Implements the Fabric client entry point with an empty initializer.
 */
package com.meltavik;

import net.fabricmc.api.ClientModInitializer;

public final class MeltaVikClient implements ClientModInitializer
{
	@Override
	public void onInitializeClient()
	{
	}
}
