/*
 * Keeps all campaign progress in one SavedData attached to the overworld under the name
 * tensura_quests_accord, with one compound per player UUID inside root, written under evidence
 * alongside schema 1.
 */
package com.chad.tensuraquests.campaign;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public final class CampaignData extends SavedData { public CompoundTag root=new CompoundTag();
public static CampaignData get(MinecraftServer server){ return server.overworld().getDataStorage().computeIfAbsent(new Factory<>(CampaignData::new,CampaignData::load),"tensura_quests_accord"); }
public static CampaignData load(CompoundTag tag,HolderLookup.Provider lookup){var data=new CampaignData(); data.root=tag.getCompound("evidence"); return data;}
/**
 * Creates and marks dirty an empty compound on a player's first access; callers edit the returned
 * tag in place.
 */
public CompoundTag player(ServerPlayer player){var key=player.getUUID().toString(); if(!root.contains(key)){root.put(key,new CompoundTag());setDirty();} return root.getCompound(key);}
/**
 * Same create-if-missing rule for a child key; whoever edits the returned tag must call setDirty
 * on the CampaignData.
 */
public static CompoundTag section(CompoundTag tag,String key){if(!tag.contains(key))tag.put(key,new CompoundTag());return tag.getCompound(key);}
@Override public CompoundTag save(CompoundTag tag,HolderLookup.Provider lookup){tag.putInt("schema",1); tag.put("evidence",root); return tag;} }
