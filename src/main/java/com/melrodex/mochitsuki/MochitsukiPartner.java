package com.melrodex.mochitsuki;

import com.melrodex.block.entity.UsuBlockEntity;

import net.minecraft.core.BlockPos;

/**
 * Something that pounds mochi together with a player at an usu.
 */
public interface MochitsukiPartner {
    /** Whether this is the partner working the usu at the given position. */
    boolean isPartnerOf(BlockPos usuPos);

    /** Called when this partner is bonked at the given usu. */
    void onBonked(UsuBlockEntity usu);
}
