package dev.mc3.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/** Mod Menu's entry to the {@link Mc3SettingsScreen}. */
public final class Mc3ModMenu implements ModMenuApi {
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return Mc3SettingsScreen::new;
	}
}
