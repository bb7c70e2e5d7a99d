/*
 * Draws the small icons used by the quest screens, centred on a point inside a square of a given
 * size. Most requests describe an icon as a type/value pair and go through draw. draw picks an
 * outcome by type: a vector symbol, a registry item scaled from its 16-pixel render, a resource
 * image sized from a cached read, or an entity. An entity is tried as a full model first, then as
 * a cropped face from a texture table, then through an extension icon, a spawn egg or a sword.
 * Anything it cannot resolve is drawn as the seal glyph. SIZES and the entity model cache are
 * shared static state that stays filled until clearCache empties both.
 */
package com.chad.tensuraquests.client;

import com.chad.tensuraquests.model.QuestBook;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.ItemLike;

/**
 * Static-only helper; the private constructor stops instances from being made.
 */
public final class QuestIcons {
    /**
     * Crop of an entity texture: texture is a path under textures/entity/ without .png, u/v is
     * where the region starts, w/h is its size, and tw/th is the full texture size, all passed
     * straight to blit.
     */
    private record Face(String texture, int u, int v, int w, int h, int tw, int th) {
    }

    /**
     * Keyed by the full "namespace:path" string, because draw looks it up with id.toString(). It
     * is read only after QuestEntityModels.draw has declined an entity.
     */
    private static final Map<String, Face> FACES = Map.ofEntries(
            Map.entry("minecraft:zombie", new Face("zombie/zombie", 8, 8, 8, 8, 64, 64)),
            Map.entry("minecraft:husk", new Face("zombie/husk", 8, 8, 8, 8, 64, 64)),
            Map.entry("minecraft:drowned", new Face("zombie/drowned", 8, 8, 8, 8, 64, 64)),
            Map.entry("minecraft:skeleton", new Face("skeleton/skeleton", 8, 8, 8, 8, 64, 32)),
            Map.entry("minecraft:wither_skeleton", new Face("skeleton/wither_skeleton", 8, 8, 8, 8, 64, 32)),
            Map.entry("minecraft:stray", new Face("skeleton/stray", 8, 8, 8, 8, 64, 32)),
            Map.entry("minecraft:creeper", new Face("creeper/creeper", 8, 8, 8, 8, 64, 32)),
            Map.entry("minecraft:enderman", new Face("enderman/enderman", 8, 8, 8, 8, 64, 32)),
            Map.entry("minecraft:slime", new Face("slime/slime", 8, 8, 8, 8, 64, 32)),
            Map.entry("minecraft:magma_cube", new Face("slime/magmacube", 8, 8, 8, 8, 64, 32)),
            Map.entry("minecraft:villager", new Face("villager/villager", 8, 8, 8, 10, 64, 64)),
            Map.entry("minecraft:piglin", new Face("piglin/piglin", 8, 8, 8, 8, 64, 64)),
            Map.entry("minecraft:piglin_brute", new Face("piglin/piglin_brute", 8, 8, 8, 8, 64, 64)),
            Map.entry("minecraft:pig", new Face("pig/pig", 8, 8, 8, 8, 64, 32)),
            Map.entry("minecraft:cow", new Face("cow/cow", 6, 6, 8, 8, 64, 32)),
            Map.entry("minecraft:chicken", new Face("chicken", 2, 3, 4, 6, 64, 32)),
            Map.entry("minecraft:blaze", new Face("blaze", 8, 8, 8, 8, 64, 32)),
            Map.entry("minecraft:ghast", new Face("ghast/ghast", 16, 16, 16, 16, 64, 32))
    );

    /**
     * Caches image width and height per resource, filled only through computeIfAbsent. A failed
     * read is stored as {0, 0}, so a missing image is not read again until clearCache runs.
     */
    private static final Map<ResourceLocation, int[]> SIZES = new HashMap<>();

    private QuestIcons() {
    }

    /** Icon shown on a quest badge: the quest's own configured icon. */
    public static QuestBook.Icon questGlyph(QuestBook.Quest quest) {
        // The result may be whatever the quest holds, including null; draw renders a null icon as
        // the seal.
        return quest.icon();
    }

    /** Icon for a navigation keyword. */
    public static QuestBook.Icon navigation(String key) {
        // An unrecognised key falls back to the book item. A null key throws NullPointerException,
        // as any switch on a null String does.
        return new QuestBook.Icon("item", switch (key) {
            case "branch" -> "minecraft:oak_sapling";
            case "scroll" -> "minecraft:writable_book";
            case "constellation" -> "minecraft:map";
            case "pin" -> "minecraft:compass";
            case "crystal" -> "minecraft:amethyst_shard";
            default -> "minecraft:book";
        });
    }

    /** Icon of a task, derived from its kind and target. */
    public static void objective(GuiGraphics graphics, QuestBook.Objective objective,
                                 int centerX, int centerY, int size, boolean done) {
        // An extension-provided icon takes priority over every built-in rule and is always tinted
        // CYAN, whether or not the task is done.
        QuestBook.Icon custom = QuestClientExtensions.objectiveIcon(objective);
        if (custom != null) {
            draw(graphics, custom, centerX, centerY, size, QuestTheme.CYAN);
            return;
        }
        // Check tasks are pure vector art whose look depends on done. For size 20 the ring radius
        // is 6.4, the tick size is 4 and the open-state diamond is 2.6.
        if (objective.type().equals("check")) {
            QuestTheme.ring(graphics, centerX, centerY, size * 0.32F, 0.8F,
                    done ? QuestTheme.CYAN : QuestTheme.BLUE);
            if (done) {
                QuestConstellationSkin.check(graphics, centerX, centerY, size * 0.2F, QuestTheme.WHITE);
            } else {
                QuestTheme.diamond(graphics, centerX, centerY, size * 0.13F, QuestTheme.CYAN);
            }
            return;
        }
        String target = objective.target();
        // These two tag targets are swapped for one representative item so they render as items;
        // any other tag target reaches draw unchanged.
        if (target.equals("#minecraft:logs")) {
            target = "minecraft:oak_log";
        }
        if (target.equals("#minecraft:planks")) {
            target = "minecraft:oak_planks";
        }
        // Only item, craft, smelt and kill map to real registry icons. Every other task type
        // becomes the tools symbol, whatever its target.
        String kind = switch (objective.type()) {
            case "item", "craft", "smelt" -> "item";
            case "kill" -> "entity";
            default -> "symbol";
        };
        draw(graphics, new QuestBook.Icon(kind, kind.equals("symbol") ? "tools" : target),
                centerX, centerY, size, QuestTheme.CYAN);
    }

    /** Draws a structured icon centred on ({@code x}, {@code y}) with a square hint of {@code size}. */
    public static void draw(GuiGraphics graphics, QuestBook.Icon icon,
                            int x, int y, int size, int color) {
        // A missing icon is not an error here; it is drawn as the generic seal.
        if (icon == null) {
            seal(graphics, x, y, size, color);
            return;
        }
        // Symbols are handled before parsing because their value is a plain keyword that symbol
        // strips of any namespace itself.
        if (icon.type().equals("symbol")) {
            symbol(graphics, icon.value(), x, y, size, color);
            return;
        }
        // tryParse returns null for text that is not a valid resource location, which also sends
        // the icon to the seal.
        ResourceLocation id = ResourceLocation.tryParse(icon.value());
        if (id == null) {
            seal(graphics, x, y, size, color);
            return;
        }
        switch (icon.type()) {
            case "item" -> {
                // getOptional is empty for ids not registered as items, so unknown items get the
                // seal instead of a blank stack.
                var item = BuiltInRegistries.ITEM.getOptional(id);
                if (item.isEmpty()) {
                    seal(graphics, x, y, size, color);
                    return;
                }
                // renderItem draws a 16x16 stack at the origin, so the pose is moved to the
                // square's top-left corner and scaled by size/16. For x = 100 and size 24 the
                // origin becomes 88 and the scale 1.5.
                graphics.pose().pushPose();
                graphics.pose().translate(x - size / 2.0F, y - size / 2.0F, 0);
                graphics.pose().scale(size / 16.0F, size / 16.0F, 1);
                try {
                    // The top byte of color is passed as a 0 to 1 alpha fraction, so 0x80FFFFFF
                    // gives 128/255, about 0.5.
                    QuestMotion.fade(graphics, (color >>> 24) / 255.0F,
                            () -> graphics.renderItem(new ItemStack(item.get()), 0, 0));
                } finally {
                    // Popping in finally restores the pose stack even if rendering throws, so
                    // later draws are not left translated or scaled.
                    graphics.pose().popPose();
                }
            }
            case "image" -> {
                // The first request for an image reads it from the resource manager; later calls
                // reuse the cached size. A width of 0 marks a missing or unreadable image.
                int[] dim = SIZES.computeIfAbsent(id, QuestIcons::imageSize);
                if (dim[0] == 0) {
                    seal(graphics, x, y, size, color);
                    return;
                }
                // The image is fitted inside the square while keeping its aspect ratio. A 64x32
                // image at size 16 gets scale 0.25 and is drawn 16x8, centred. Math.max keeps each
                // side at least one pixel after truncation.
                float scale = Math.min((float) size / dim[0], (float) size / dim[1]);
                int drawWidth = Math.max(1, (int) (dim[0] * scale));
                int drawHeight = Math.max(1, (int) (dim[1] * scale));
                QuestTheme.texture(graphics, id, x - drawWidth / 2, y - drawHeight / 2,
                        drawWidth, drawHeight, dim[0], dim[1]);
            }
            case "entity" -> {
                // A true result means the model was drawn and nothing else is needed.
                if (QuestEntityModels.draw(graphics, id, x, y, size)) {
                    return;
                }
                Face face = FACES.get(id.toString());
                if (face == null) {
                    // Fallback order for entities with no model and no face entry: an extension
                    // icon, then the entity's spawn egg, then the iron sword item. An unregistered
                    // id or an entity without an egg skips straight past the egg.
                    EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
                    SpawnEggItem egg = type == null ? null : SpawnEggItem.byId(type);
                    QuestBook.Icon custom = QuestClientExtensions.entityFallback(id);
                    draw(graphics, custom != null ? custom : new QuestBook.Icon("item",
                            egg == null ? "minecraft:iron_sword" : BuiltInRegistries.ITEM.getKey(egg).toString()),
                            x, y, size, color);
                    return;
                }
                // The longer side of the crop is scaled to size and the shorter one keeps the
                // ratio. The villager's 8x10 crop at size 20 is drawn 16 wide and 20 high; the
                // chicken's 4x6 crop becomes 13 by 20 after truncation.
                int drawHeight = (int) ((float) size * face.h / Math.max(face.w, face.h));
                int drawWidth = (int) ((float) size * face.w / Math.max(face.w, face.h));
                graphics.blit(ResourceLocation.withDefaultNamespace(
                                "textures/entity/" + face.texture + ".png"),
                        x - drawWidth / 2, y - drawHeight / 2, drawWidth, drawHeight,
                        face.u, face.v, face.w, face.h, face.tw, face.th);
            }
            // Any type other than symbol, item, image or entity is drawn as the seal.
            default -> seal(graphics, x, y, size, color);
        }
    }

    /**
     * Finds the image size by decoding the whole resource with NativeImage. It returns {0, 0} when
     * the resource is absent or when opening or decoding throws. Try-with-resources closes both
     * the stream and the decoded image.
     */
    private static int[] imageSize(ResourceLocation id) {
        try {
            var resource = Minecraft.getInstance().getResourceManager().getResource(id);
            if (resource.isEmpty()) {
                return new int[]{0, 0};
            }
            try (var input = resource.get().open(); NativeImage image = NativeImage.read(input)) {
                return new int[]{image.getWidth(), image.getHeight()};
            }
        } catch (Exception ignored) {
            return new int[]{0, 0};
        }
    }

    /**
     * Public entry to the same cache used by the image case, so both paths share one read per
     * resource.
     */
    public static int[] imageDimensions(ResourceLocation id) {
        return SIZES.computeIfAbsent(id, QuestIcons::imageSize);
    }

    public static void cover(GuiGraphics graphics, ResourceLocation id,
                             int x, int y, int w, int h) {
        // A positive width means the image was read. Otherwise the constellation chapter art is
        // drawn in the same rectangle instead of a texture.
        int[] dim = imageDimensions(id);
        if (dim[0] > 0) {
            QuestTheme.cover(graphics, id, x, y, w, h, dim[0], dim[1]);
        } else {
            QuestConstellationSkin.chapter(graphics, x, y, w, h, false, false);
        }
    }

    /**
     * Generic fallback glyph: two nested diamonds with a cross through them whose arms span the
     * full size, e.g. 24 pixels end to end at size 24.
     */
    private static void seal(GuiGraphics graphics, int x, int y, int size, int color) {
        QuestTheme.diamond(graphics, x, y, size * 0.40F, color);
        QuestTheme.diamond(graphics, x, y, size * 0.21F, color);
        QuestTheme.line(graphics, x - size * 0.50F, y, x + size * 0.50F, y, 0.8F, color);
        QuestTheme.line(graphics, x, y - size * 0.50F, x, y + size * 0.50F, 0.8F, color);
    }

    private static void stroke(GuiGraphics graphics, float x1, float y1,
                               float x2, float y2, int color) {
        // Each stroke is three stacked lines from widest to narrowest. The two wider ones keep the
        // RGB of color but force alpha to 0x12 and 0x35, and the full-colour 1.1-wide line is
        // drawn last so it sits on top.
        QuestTheme.line(graphics, x1, y1, x2, y2, 4.0F, (color & 0xFFFFFF) | 0x12000000);
        QuestTheme.line(graphics, x1, y1, x2, y2, 2.3F, (color & 0xFFFFFF) | 0x35000000);
        QuestTheme.line(graphics, x1, y1, x2, y2, 1.1F, color);
    }

    private static void symbol(GuiGraphics graphics, String raw, int x, int y, int size, int color) {
        // Only the part after the first colon is used, so "mod:crystal" and "crystal" pick the
        // same shape and the namespace never matters.
        String value = raw.contains(":") ? raw.substring(raw.indexOf(':') + 1) : raw;
        // Every shape below is laid out in fractions of this half-size radius around the centre,
        // with y growing downward as in GUI space.
        float radius = size / 2.0F;
        switch (value) {
            case "xp" -> {
                QuestTheme.ring(graphics, x, y, radius * 0.85F, 0.8F, color);
                QuestTheme.ring(graphics, x, y, radius * 0.66F, 0.4F, 0x80168BFF);
                // The label is shrunk for icons under 24 pixels and never enlarged. At size 12 the
                // scale is 0.5, and the -4 vertical offset shrinks with it.
                float scale = Math.min(1.0F, size / 24.0F);
                graphics.pose().pushPose();
                try {
                    graphics.pose().translate(x, y, 0);
                    graphics.pose().scale(scale, scale, 1);
                    QuestTheme.center(graphics, QuestTheme.display("XP"), 0, -4, color);
                } finally {
                    graphics.pose().popPose();
                }
            }
            case "crystal" -> {
                // Four strokes form a kite from top to bottom point, and two more add its vertical
                // axis and horizontal crossbar.
                stroke(graphics, x, y - radius, x + radius * 0.65F, y + radius * 0.2F, color);
                stroke(graphics, x + radius * 0.65F, y + radius * 0.2F, x, y + radius, color);
                stroke(graphics, x, y + radius, x - radius * 0.65F, y + radius * 0.2F, color);
                stroke(graphics, x - radius * 0.65F, y + radius * 0.2F, x, y - radius, color);
                stroke(graphics, x, y - radius, x, y + radius, color);
                stroke(graphics, x - radius * 0.65F, y + radius * 0.2F,
                        x + radius * 0.65F, y + radius * 0.2F, color);
            }
            case "wolf" -> {
                // Points are in radius units and the last repeats the first, so the loop from
                // index 1 draws nine closed segments joining consecutive points.
                float[][] outline = {
                        {-0.72F, -0.80F}, {-0.12F, -0.48F}, {0.12F, -0.48F}, {0.72F, -0.80F},
                        {0.60F, 0.10F}, {0.25F, 0.74F}, {0.00F, 1.00F}, {-0.25F, 0.74F},
                        {-0.60F, 0.10F}, {-0.72F, -0.80F}
                };
                for (int i = 1; i < outline.length; i++) {
                    stroke(graphics, x + outline[i - 1][0] * radius, y + outline[i - 1][1] * radius,
                            x + outline[i][0] * radius, y + outline[i][1] * radius, color);
                }
                // Two short slanted strokes form the eyes and the diamond forms the nose.
                stroke(graphics, x - radius * 0.38F, y, x - radius * 0.13F, y + radius * 0.13F, color);
                stroke(graphics, x + radius * 0.13F, y + radius * 0.13F, x + radius * 0.38F, y, color);
                QuestTheme.diamond(graphics, x, y + radius * 0.50F, radius * 0.16F, color);
            }
            // A centre spine with a page outline mirrored to each side by multiplying the x
            // offsets by -1 and 1.
            case "book", "scroll" -> {
                stroke(graphics, x, y - radius * 0.55F, x, y + radius * 0.80F, color);
                for (int side : new int[]{-1, 1}) {
                    stroke(graphics, x, y - radius * 0.55F, x + side * radius * 0.35F, y - radius * 0.80F, color);
                    stroke(graphics, x + side * radius * 0.35F, y - radius * 0.80F,
                            x + side * radius * 0.85F, y - radius * 0.70F, color);
                    stroke(graphics, x + side * radius * 0.85F, y - radius * 0.70F,
                            x + side * radius * 0.85F, y + radius * 0.65F, color);
                    stroke(graphics, x + side * radius * 0.85F, y + radius * 0.65F,
                            x + side * radius * 0.30F, y + radius * 0.50F, color);
                    stroke(graphics, x + side * radius * 0.30F, y + radius * 0.50F,
                            x, y + radius * 0.80F, color);
                }
            }
            case "tree", "sprout" -> {
                stroke(graphics, x, y + radius * 0.85F, x, y - radius * 0.15F, color);
                stroke(graphics, x - radius * 0.55F, y + radius * 0.80F,
                        x + radius * 0.55F, y + radius * 0.80F, color);
                // Both share the stem and ground line; tree adds three filled discs as a canopy,
                // while sprout draws two mirrored leaf outlines.
                if (value.equals("tree")) {
                    QuestTheme.disc(graphics, x, y - radius * 0.48F, radius * 0.48F, color);
                    QuestTheme.disc(graphics, x - radius * 0.40F, y - radius * 0.12F, radius * 0.40F, color);
                    QuestTheme.disc(graphics, x + radius * 0.40F, y - radius * 0.12F, radius * 0.40F, color);
                } else {
                    for (int side : new int[]{-1, 1}) {
                        stroke(graphics, x, y + radius * 0.10F, x + side * radius * 0.72F, y - radius * 0.64F, color);
                        stroke(graphics, x + side * radius * 0.72F, y - radius * 0.64F,
                                x + side * radius * 0.68F, y + radius * 0.02F, color);
                        stroke(graphics, x + side * radius * 0.68F, y + radius * 0.02F,
                                x, y + radius * 0.40F, color);
                        stroke(graphics, x, y + radius * 0.10F, x + side * radius * 0.13F, y - radius * 0.60F, color);
                        stroke(graphics, x + side * radius * 0.13F, y - radius * 0.60F,
                                x + side * radius * 0.72F, y - radius * 0.64F, color);
                    }
                }
            }
            case "tools" -> {
                // Two mirrored long diagonals cross in an X, each with a short crosspiece near its
                // upper end.
                for (int side : new int[]{-1, 1}) {
                    stroke(graphics, x - side * radius * 0.65F, y + radius * 0.80F,
                            x + side * radius * 0.60F, y - radius * 0.65F, color);
                    stroke(graphics, x + side * radius * 0.10F, y - radius * 0.85F,
                            x + side * radius * 0.80F, y - radius * 0.28F, color);
                }
            }
            case "mountain" -> {
                stroke(graphics, x - radius, y + radius * 0.75F, x - radius * 0.2F, y - radius * 0.65F, color);
                stroke(graphics, x - radius * 0.2F, y - radius * 0.65F, x + radius * 0.5F, y + radius * 0.75F, color);
                stroke(graphics, x - radius * 0.25F, y + radius * 0.65F, x + radius * 0.5F, y - radius * 0.35F, color);
                stroke(graphics, x + radius * 0.5F, y - radius * 0.35F, x + radius, y + radius * 0.75F, color);
                stroke(graphics, x - radius * 0.44F, y - radius * 0.20F, x - radius * 0.20F, y - radius * 0.02F, color);
                stroke(graphics, x - radius * 0.20F, y - radius * 0.02F, x + radius * 0.03F, y - radius * 0.20F, color);
            }
            case "shield" -> {
                stroke(graphics, x - radius * 0.75F, y - radius * 0.70F, x + radius * 0.75F, y - radius * 0.70F, color);
                stroke(graphics, x - radius * 0.75F, y - radius * 0.70F, x - radius * 0.65F, y + radius * 0.20F, color);
                stroke(graphics, x + radius * 0.75F, y - radius * 0.70F, x + radius * 0.65F, y + radius * 0.20F, color);
                stroke(graphics, x - radius * 0.65F, y + radius * 0.20F, x, y + radius * 0.90F, color);
                stroke(graphics, x + radius * 0.65F, y + radius * 0.20F, x, y + radius * 0.90F, color);
                stroke(graphics, x, y - radius * 0.55F, x, y + radius * 0.50F, color);
                stroke(graphics, x - radius * 0.40F, y - radius * 0.05F, x + radius * 0.40F, y - radius * 0.05F, color);
            }
            case "vial" -> {
                stroke(graphics, x - radius * 0.32F, y - radius * 0.80F, x + radius * 0.32F, y - radius * 0.80F, color);
                stroke(graphics, x - radius * 0.17F, y - radius * 0.80F, x - radius * 0.17F, y - radius * 0.15F, color);
                stroke(graphics, x + radius * 0.17F, y - radius * 0.80F, x + radius * 0.17F, y - radius * 0.15F, color);
                stroke(graphics, x - radius * 0.17F, y - radius * 0.15F, x - radius * 0.70F, y + radius * 0.55F, color);
                stroke(graphics, x + radius * 0.17F, y - radius * 0.15F, x + radius * 0.70F, y + radius * 0.55F, color);
                stroke(graphics, x - radius * 0.70F, y + radius * 0.55F, x - radius * 0.48F, y + radius * 0.85F, color);
                stroke(graphics, x + radius * 0.70F, y + radius * 0.55F, x + radius * 0.48F, y + radius * 0.85F, color);
                stroke(graphics, x - radius * 0.48F, y + radius * 0.85F, x + radius * 0.48F, y + radius * 0.85F, color);
                stroke(graphics, x - radius * 0.50F, y + radius * 0.40F, x + radius * 0.50F, y + radius * 0.40F, color);
            }
            case "crown" -> {
                stroke(graphics, x - radius * 0.80F, y - radius * 0.50F, x - radius * 0.60F, y + radius * 0.65F, color);
                stroke(graphics, x - radius * 0.60F, y + radius * 0.65F, x + radius * 0.60F, y + radius * 0.65F, color);
                stroke(graphics, x + radius * 0.60F, y + radius * 0.65F, x + radius * 0.80F, y - radius * 0.50F, color);
                stroke(graphics, x - radius * 0.80F, y - radius * 0.50F, x - radius * 0.32F, y + radius * 0.02F, color);
                stroke(graphics, x - radius * 0.32F, y + radius * 0.02F, x, y - radius * 0.80F, color);
                stroke(graphics, x, y - radius * 0.80F, x + radius * 0.32F, y + radius * 0.02F, color);
                stroke(graphics, x + radius * 0.32F, y + radius * 0.02F, x + radius * 0.80F, y - radius * 0.50F, color);
            }
            case "slime" -> {
                // The body is filled at alpha 0x55 of the given colour and then outlined at full
                // colour, so the ring stays visible over the fill.
                QuestTheme.disc(graphics, x, y + radius * 0.15F, radius * 0.80F, (color & 0xFFFFFF) | 0x55000000);
                QuestTheme.ring(graphics, x, y + radius * 0.15F, radius * 0.80F, 1.0F, color);
                stroke(graphics, x - radius * 0.43F, y + radius * 0.04F, x - radius * 0.15F, y + radius * 0.13F, color);
                stroke(graphics, x + radius * 0.15F, y + radius * 0.13F, x + radius * 0.43F, y + radius * 0.04F, color);
            }
            case "branch" -> {
                QuestTheme.ring(graphics, x - radius * 0.50F, y + radius * 0.60F, radius * 0.16F, 0.8F, color);
                QuestTheme.ring(graphics, x - radius * 0.50F, y - radius * 0.60F, radius * 0.16F, 0.8F, color);
                QuestTheme.ring(graphics, x + radius * 0.55F, y - radius * 0.25F, radius * 0.16F, 0.8F, color);
                stroke(graphics, x - radius * 0.50F, y - radius * 0.42F, x - radius * 0.50F, y + radius * 0.43F, color);
                stroke(graphics, x - radius * 0.50F, y + radius * 0.20F, x - radius * 0.25F, y - radius * 0.20F, color);
                stroke(graphics, x - radius * 0.25F, y - radius * 0.20F, x + radius * 0.38F, y - radius * 0.25F, color);
            }
            case "constellation" -> {
                stroke(graphics, x - radius * 0.65F, y + radius * 0.50F, x - radius * 0.15F, y - radius * 0.42F, color);
                stroke(graphics, x - radius * 0.15F, y - radius * 0.42F, x + radius * 0.45F, y, color);
                stroke(graphics, x + radius * 0.45F, y, x + radius * 0.70F, y - radius * 0.50F, color);
                QuestTheme.disc(graphics, x - radius * 0.65F, y + radius * 0.50F, radius * 0.13F, color);
                QuestTheme.disc(graphics, x - radius * 0.15F, y - radius * 0.42F, radius * 0.13F, color);
                QuestTheme.disc(graphics, x + radius * 0.45F, y, radius * 0.13F, color);
                QuestTheme.disc(graphics, x + radius * 0.70F, y - radius * 0.50F, radius * 0.10F, color);
            }
            case "pin" -> {
                QuestTheme.ring(graphics, x, y - radius * 0.20F, radius * 0.42F, 0.9F, color);
                QuestTheme.disc(graphics, x, y - radius * 0.20F, radius * 0.13F, color);
                stroke(graphics, x - radius * 0.36F, y, x, y + radius * 0.80F, color);
                stroke(graphics, x + radius * 0.36F, y, x, y + radius * 0.80F, color);
            }
            // Unknown symbol keywords fall back to the seal instead of drawing nothing.
            default -> seal(graphics, x, y, size, color);
        }
    }

    /**
     * True only when the id parses and names a registered entity type. It does not check FACES or
     * the entity models, so a supported entity may still end up drawn through a fallback.
     */
    public static boolean supportedEntity(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        return key != null && BuiltInRegistries.ENTITY_TYPE.containsKey(key);
    }

    /**
     * Empties both caches so the next request reads image sizes and entity models again.
     */
    public static void clearCache() {
        SIZES.clear();
        QuestEntityModels.clear();
    }
}
