/*
 * Mixin on class_2346 that runs at the head of method_9588 and cancels it whenever
 * ChunkScrambler.isNoGravityChunk accepts the world and position, so the rest of that method is
 * skipped there.
 */
package com.ixdevo.chunkscrambler.mixin;

import com.ixdevo.chunkscrambler.ChunkScrambler;

import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2346.class)
public class FallingBlockMixin {

    @Inject(method = "method_9588", at = @At("HEAD"), cancellable = true)
    private void chunkscrambler$stopFalling(class_2680 state,
                                            class_3218 world,
                                            class_2338 pos,
                                            class_5819 random,
                                            CallbackInfo ci) {
        // Evaluated on every call; when it is false, the original method runs unchanged.
        if (ChunkScrambler.isNoGravityChunk(world, pos)) {
            ci.cancel();
        }
    }
}
