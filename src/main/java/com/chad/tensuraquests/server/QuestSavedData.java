package com.chad.tensuraquests.server;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Keeps the quest ledger in the overworld's data storage, as one gzip JSON byte array.
 */
public final class QuestSavedData extends SavedData {
    private static final String NAME = "tensura_quests";
    private static final String LEDGER = "ledger";
    private QuestLedger ledger = new QuestLedger();

    /**
     * One live instance per server. For example, two calls during the same server run return the
     * same object, so a change followed by setDirty is saved with the world.
     */
    public static QuestSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(new Factory<>(QuestSavedData::new, QuestSavedData::load), NAME);
    }

    /**
     * Reads the ledger written by save. For example, a tag without a ledger entry (a new world)
     * gives a new, empty ledger.
     */
    public static QuestSavedData load(CompoundTag tag, HolderLookup.Provider lookup) {
        QuestSavedData data = new QuestSavedData();
        byte[] bytes = tag.getByteArray(LEDGER);
        if (bytes.length > 0) data.ledger = LedgerCodec.decode(bytes);
        return data;
    }

    public QuestLedger ledger() { return ledger; }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        tag.putByteArray(LEDGER, LedgerCodec.encode(ledger));
        return tag;
    }
}
