/*
 * Prefixes player names in the tab list with their status, applied after the game builds each
 * display name and only while status display is enabled on the client.
 */
package com.norbetor.stayincharacter.mixin;

import com.norbetor.stayincharacter.StayInCharacter;
import com.norbetor.stayincharacter.StayInCharacterClient;

import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerTabOverlay.class)
public abstract class PlayerTabOverlayMixin {
	/**
	 * Runs at return so the original name is already built, and cancellable lets setReturnValue
	 * swap it.
	 */
	@Inject(method = "getNameForDisplay", at = @At("RETURN"), cancellable = true)
	private void stayincharacter$prefixTabListName(
		PlayerInfo playerInfo,
		CallbackInfoReturnable<Component> callback
	) {
		if (!StayInCharacterClient.shouldShowStatuses()) {
			return;
		}
		var status = StayInCharacter.getClientStatus(playerInfo.getProfile().getId());
		// Players whose status is NONE keep the unmodified name.
		if (status != StayInCharacter.Status.NONE) {
			callback.setReturnValue(StayInCharacterClient.prefixStatus(status, callback.getReturnValue()));
		}
	}
}
