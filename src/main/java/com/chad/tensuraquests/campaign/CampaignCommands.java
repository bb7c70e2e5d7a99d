/*
 * Registers the /tquests command tree and carries out each campaign action a player can request:
 * starting or leaving trials, recording a refuge, travelling to another dimension, locating a
 * structure and logging a survey site. Every command, and every twom:campaign request passed in
 * from outside, goes through action, which checks that a campaign is enabled, dispatches by verb
 * and turns any IllegalArgumentException into a chat message. The handlers read and write the
 * player's compound from CampaignRuntime.data and call setDirty on CampaignData after each change
 * so it is saved. travel stores the departure point under "return" and refuses to run while that
 * record exists.
 */
package com.chad.tensuraquests.campaign;

import com.chad.tensuraquests.server.QuestEngine;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Static-only holder; the private constructor blocks instantiation.
 */
public final class CampaignCommands { private CampaignCommands() { }
/**
 * Adds a listener for RegisterCommandsEvent, so init must run before the server registers
 * commands; the root literal collects every subcommand and is registered only after all of them
 * are attached.
 */
public static void init(){ NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event)->{ var root=Commands.literal("tquests");
// Each of the five verbs takes one word-only target. Suggestions come from fixed lists for
// practice and travel, from the loaded campaign's rematch keys for rematch, and from its boss keys
// for trial and locate; with no campaign loaded the list is empty. For example /tquests rematch x
// calls action(player, "rematch", "x").
for(var verb:List.of("trial","rematch","practice","travel","locate")){ var command=Commands.literal(verb).then(Commands.argument("target",StringArgumentType.word()).suggests((c,b)->CampaignDefinition.current==null?b.buildFuture(): SharedSuggestionProvider.suggest(verb.equals("practice")?List.of("spiritual","sustain","barrier"):verb.equals("travel")?List.of("chronicle","labyrinth","hell","elemental"):verb.equals("rematch")?CampaignDefinition.current.rematches.keySet():CampaignDefinition.current.bosses.keySet(),b)).executes(c->{action(c.getSource().getPlayerOrException(),verb,StringArgumentType.getString(c,"target"));return 1;}));
 // locate with no argument passes an empty target, which makes locate fall back to the tracked
 // quest. home accepts a greedy string so a refuge name may contain spaces, and home with no name
 // passes an empty string that home() replaces with a default. leave, focus and survey take no
 // argument and pass an empty target.
 if(verb.equals("locate")) command.executes(c->{action(c.getSource().getPlayerOrException(),"locate","");return 1;}); root.then(command);} root.then(Commands.literal("home").executes(c->{action(c.getSource().getPlayerOrException(),"home","");return 1;}).then(Commands.argument("name",StringArgumentType.greedyString()).executes(c->{action(c.getSource().getPlayerOrException(),"home",StringArgumentType.getString(c,"name"));return 1;}))); for(var verb:List.of("leave","focus","survey")) root.then(Commands.literal(verb).executes(c->{action(c.getSource().getPlayerOrException(),verb,"");return 1;})); event.getDispatcher().register(root); }); }
/**
 * Public so CampaignSupport.request can reach it with arbitrary strings, which is why a null
 * target or one over 128 characters is rejected before dispatch. Only IllegalArgumentException is
 * caught and shown to the player; any other exception from a handler propagates to the caller. An
 * unknown kind ends in the default branch's message.
 */
public static void action(ServerPlayer player,String kind,String target){ try{ if(!CampaignRuntime.enabled()) throw new IllegalArgumentException("This server has no Unwritten Accord campaign installed."); if(target==null||target.length()>128) throw new IllegalArgumentException("Campaign target is too long."); switch(kind){ case "trial"->CampaignTrials.start(player,target,false); case "rematch"->CampaignTrials.start(player,target,true); case "practice"->CampaignTrials.practice(player,target); case "leave"->CampaignTrials.leave(player); case "focus"->CampaignTrials.focus(player); case "home"->home(player,target); case "travel"->travel(player,target); case "locate"->locate(player,target); case "survey"->survey(player); default->throw new IllegalArgumentException("Unknown campaign action.");}}catch(IllegalArgumentException ex){player.sendSystemMessage(Component.literal(ex.getMessage()));} }
/**
 * Requires the m1_hearth quest to be available and the player to stand outside the trial realms.
 * The record holds the dimension id and exact position and replaces any earlier home, so running
 * the command again after moving updates it; a blank name is stored as Our Refuge.
 * QuestEngine.refresh runs only after the record is written and marked dirty.
 */
private static void home(ServerPlayer player,String name){ if(!QuestEngine.available(player,"m1_hearth")) throw new IllegalArgumentException("Unlock Mark the Hearth before registering a refuge."); if(CampaignTrials.isRealm(player.level().dimension())) throw new IllegalArgumentException("Choose a home in the living world, outside the Chronicle arenas."); var tag=new net.minecraft.nbt.CompoundTag(); tag.putString("dimension",player.level().dimension().location().toString()); tag.putDouble("x",player.getX()); tag.putDouble("y",player.getY()); tag.putDouble("z",player.getZ()); tag.putString("name",name.isBlank()?"Our Refuge":name); CampaignRuntime.data(player).put("home",tag); CampaignData.get(player.server).setDirty(); QuestEngine.refresh(player); player.sendSystemMessage(Component.literal("Refuge recorded: "+tag.getString("name")+". /tquests home <name> can update it after you move.")); }
/**
 * Refuses while the player is in a trial or already has a return record, so a saved origin is
 * never overwritten by a second trip. Each destination maps to a dimension id and the quest that
 * must be available, e.g. hell goes to tensura:hell gated by m7_hell; a dimension missing from the
 * server gives an error. arrival runs before the origin is saved, so if no safe spot exists
 * nothing is written and the player stays put. The teleport lands at the block centre facing yaw
 * 0, pitch 0, and only the chronicle trip emits twom:trial/entered.
 */
private static void travel(ServerPlayer player,String destination){ if(CampaignTrials.inTrial(player)||CampaignRuntime.data(player).contains("return")) throw new IllegalArgumentException("Use /tquests leave before opening another witness road."); String dim,quest; switch(destination){case"chronicle"->{dim="tensura_quests:chronicle";quest="m5_echoes";} case"labyrinth"->{dim="tensura:labyrinth";quest="m3_labyrinth";} case"hell"->{dim="tensura:hell";quest="m7_hell";} case"elemental"->{dim="mysticism:elemental_realm";quest="b_memoires";} default->throw new IllegalArgumentException("Travel destinations: chronicle, labyrinth, hell, elemental");} if(!QuestEngine.available(player,quest)) throw new IllegalArgumentException("Unlock the corresponding witness expedition first."); var target=player.server.getLevel(net.minecraft.resources.ResourceKey.create(Registries.DIMENSION,net.minecraft.resources.ResourceLocation.parse(dim))); if(target==null) throw new IllegalArgumentException("The required dimension is unavailable: "+dim); var safe=arrival(player,target,target.getSharedSpawnPos()); var origin=new net.minecraft.nbt.CompoundTag(); origin.putString("dimension",player.level().dimension().location().toString()); origin.putDouble("x",player.getX()); origin.putDouble("y",player.getY()); origin.putDouble("z",player.getZ()); origin.putFloat("yaw",player.getYRot()); origin.putFloat("pitch",player.getXRot()); CampaignRuntime.data(player).put("return",origin); CampaignData.get(player.server).setDirty(); player.teleportTo(target,safe.getX()+.5,safe.getY(),safe.getZ()+.5,0,0); CampaignRuntime.observe(player); if(destination.equals("chronicle")) CampaignRuntime.emit(player,"twom:trial/entered",1); player.sendSystemMessage(Component.literal("The witness road opens. Use /tquests leave to return without a resource refill.")); }
// Uses the surface above spawn if it is safe; otherwise climbs to the first open spot and lays a stone-brick platform under it.
private static BlockPos arrival(ServerPlayer player,ServerLevel level,BlockPos origin){ level.getChunk(origin.getX()>>4,origin.getZ()>>4); int surfaceY=level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,origin.getX(),origin.getZ()); var surface=new BlockPos(origin.getX(),Math.max(surfaceY,level.getMinBuildHeight()+16),origin.getZ()); var feet=level.getBlockState(surface); var below=level.getBlockState(surface.below()); AABB playerBox=player.getBoundingBox().move(surface.getX()+.5-player.getX(),surface.getY()-player.getY(),surface.getZ()+.5-player.getZ()); if(below.isFaceSturdy(level,surface.below(),Direction.UP)&&!below.is(net.minecraft.world.level.block.Blocks.MAGMA_BLOCK)&&!below.is(net.minecraft.world.level.block.Blocks.CAMPFIRE)&&!below.is(net.minecraft.world.level.block.Blocks.SOUL_CAMPFIRE)&&!feet.is(net.minecraft.world.level.block.Blocks.FIRE)&&!feet.is(net.minecraft.world.level.block.Blocks.SOUL_FIRE)&&level.getFluidState(surface).isEmpty()&&level.noCollision(playerBox)) return surface; for(int y=Math.max(surfaceY+2,Math.max(origin.getY(),level.getMinBuildHeight()+16));y<level.getMaxBuildHeight()-2;y++){ var pos=new BlockPos(origin.getX(),y,origin.getZ()); var box=player.getBoundingBox().move(pos.getX()+.5-player.getX(),pos.getY()-player.getY(),pos.getZ()+.5-player.getZ()); if(level.getBlockState(pos.below()).isAir()&&level.noCollision(box)&&level.getFluidState(pos).isEmpty()){ for(var near:BlockPos.betweenClosed(pos.offset(-1,-1,-1),pos.offset(1,-1,1))) if(level.getBlockState(near).isAir()) level.setBlockAndUpdate(near,net.minecraft.world.level.block.Blocks.STONE_BRICKS.defaultBlockState()); return pos;}} throw new IllegalArgumentException("No safe witness arrival is available at this dimension's spawn."); }
/**
 * With a blank target the tracked quest from QuestEngine.snapshot is used, and the quest must
 * exist and be available. The structure id starts from the boss entry, if any, and each objective
 * whose campaign rule has kind structure overrides it, so the last such objective wins. With no
 * structure the player is pointed at /tquests trial instead. The vanilla locate structure command
 * then runs from the player's own command source raised to permission level 2, so the player need
 * not be an operator and the result goes to them.
 */
private static void locate(ServerPlayer player,String target){ var actual=target.isBlank()?QuestEngine.snapshot(player,"").tracked():target; var quest=QuestEngine.book().quest(actual); String structure=""; if(quest==null||!QuestEngine.available(player,actual)) throw new IllegalArgumentException("Choose an unlocked expedition or boss quest: /tquests locate <quest ID>"); if(CampaignDefinition.current.bosses.containsKey(actual)) structure=CampaignDefinition.current.bosses.get(actual).structure; for(var objective:quest.objectives()){var rule=CampaignDefinition.current.rules.get(objective.target()); if(rule!=null&&CampaignDefinition.string(rule,"kind").equals("structure")) structure=CampaignDefinition.string(rule,"structure");} if(structure.isBlank()) throw new IllegalArgumentException("This encounter uses a Chronicle trial or a compass rather than a fixed structure: /tquests trial "+actual); var id=net.minecraft.resources.ResourceLocation.parse(structure); player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack().withPermission(2),"locate structure "+id); }
// Survey sites are keyed by overworld game time; only the nine most recent are kept.
private static void survey(ServerPlayer player){ if(!QuestEngine.available(player,"r_survey")||QuestEngine.cycleCompleted(player,"r_survey")) throw new IllegalArgumentException("The survey contract is locked or cooling down."); var survey=CampaignData.section(CampaignRuntime.data(player),"contract_surveys"); var currentDimension=player.level().dimension().location().toString(); for(var key:survey.getAllKeys()){var old=survey.getCompound(key); if(old.getString("dimension").equals(currentDimension)&&player.position().distanceToSqr(old.getDouble("x"),old.getDouble("y"),old.getDouble("z"))<256D*256D) throw new IllegalArgumentException("Choose a site at least 256 blocks from each of your last nine survey sites.");} if(survey.getAllKeys().size()>=9) survey.remove(survey.getAllKeys().stream().min(java.util.Comparator.comparingLong(Long::parseLong)).orElseThrow()); var record=new net.minecraft.nbt.CompoundTag();record.putString("dimension",currentDimension);record.putDouble("x",player.getX());record.putDouble("y",player.getY());record.putDouble("z",player.getZ()); survey.put(Long.toString(player.server.overworld().getGameTime()),record); CampaignData.get(player.server).setDirty(); CampaignRuntime.emit(player,"twom:contract/survey",1); player.sendSystemMessage(Component.literal("Survey recorded. This site cannot be reused in the next two cycles.")); }
}
