// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory (not the game's code): 36 main slots, 4 armour, 1 offhand.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public final Player player;
    public int selected;

    public Inventory(Player player) { this.player = player; }

    public int getContainerSize() { return 41; }
    public ItemStack getItem(int slot) {
        for (NonNullList<ItemStack> part : compartments) { if (slot < part.size()) return part.get(slot); slot -= part.size(); }
        return ItemStack.EMPTY;
    }
    public void setItem(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> part : compartments) { if (slot < part.size()) { part.set(slot, stack); return; } slot -= part.size(); }
    }
    /**
     * Empty here; the game's inventory counts its changes in this call.
     */
    public void setChanged() { }

    /**
     * Merges into stacks of the same item (selected slot, offhand, then the main slots in order), then fills
     * empty main slots, shrinking the stack to what is left. False when the last pass placed nothing;
     * a creative player takes everything.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before;
        do {
            before = stack.getCount();
            int slot = slotWithRemainingSpace(stack);
            if (slot < 0) slot = firstEmpty();
            if (slot < 0) break;
            ItemStack target = getItem(slot);
            int moved = Math.min(stack.getCount(), Math.min(stack.getMaxStackSize(), 99) - (target.isEmpty() ? 0 : target.getCount()));
            // Unlike the game, the slot that receives items gets no pickup animation time, and a
            // damaged stack is not first placed whole into a free slot.
            if (target.isEmpty()) setItem(slot, stack.copyWithCount(moved)); else target.grow(moved);
            stack.shrink(moved);
        } while (!stack.isEmpty() && stack.getCount() < before);
        if (stack.getCount() == before && player.isCreative()) { stack.setCount(0); return true; }
        return stack.getCount() < before;
    }
    private int firstEmpty() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }
    private int slotWithRemainingSpace(ItemStack stack) {
        if (hasRoom(items.get(selected), stack)) return selected;
        if (hasRoom(offhand.get(0), stack)) return 40;
        for (int i = 0; i < items.size(); i++) if (hasRoom(items.get(i), stack)) return i;
        return -1;
    }
    private static boolean hasRoom(ItemStack into, ItemStack stack) {
        return !into.isEmpty() && ItemStack.isSameItemSameComponents(into, stack) && into.isStackable() && into.getCount() < Math.min(into.getMaxStackSize(), 99);
    }
}
