/*
 * Plugs the campaign into the quest engine as a registered QuestExtension. Construction registers
 * the extension and initialises the runtime, trials and commands, plus client code on the client
 * dist. The overridden hooks mostly forward to CampaignRuntime, CampaignTrials or
 * CampaignCommands, and prepareReload decides whether a reloaded quest book needs the campaign
 * definition at all.
 */
package com.chad.tensuraquests.campaign;

import com.chad.tensuraquests.TensuraQuests;
import com.chad.tensuraquests.api.QuestExtension;
import com.chad.tensuraquests.api.QuestExtensions;
import com.chad.tensuraquests.campaign.client.CampaignClient;
import com.chad.tensuraquests.model.QuestBook;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public final class CampaignSupport implements QuestExtension { public static final ResourceLocation ID=TensuraQuests.id("campaign");
public CampaignSupport(Dist dist){ QuestExtensions.register(ID,this); CampaignRuntime.init(); CampaignTrials.init(); CampaignCommands.init(); if(dist.isClient()) CampaignClient.init(); }
/**
 * Reloading is refused during active trials. The campaign is loaded and validated only when some
 * custom objective targets a twom: id; otherwise current is cleared. Any failure restores the
 * previous definition and rethrows, and the returned Reload sets current back to that earlier
 * definition when invoked.
 */
@Override public Reload prepareReload(MinecraftServer server,QuestBook book) throws Exception{ if(CampaignTrials.active()) throw new IllegalArgumentException("Finish active Chronicle trials before reloading definitions."); var old=CampaignDefinition.current; try{ var usesCampaign=book.quests().stream().flatMap(q->q.objectives().stream()).anyMatch(o->o.type().equals("custom")&&o.target().startsWith("twom:")); if(usesCampaign){CampaignDefinition.load();if(!CampaignRuntime.enabled())throw new IllegalArgumentException("This quest book requires config/tensura_quests/campaign.json; include the pack's campaign rules.");CampaignRuntime.validate(server,book);}else CampaignDefinition.current=null; }catch(Exception|Error e){CampaignDefinition.current=old;throw e;} return ()->CampaignDefinition.current=old; }
@Override public void stopped(){CampaignRuntime.clear();} @Override public void login(ServerPlayer player){if(CampaignRuntime.enabled())CampaignTrials.recover(player);} @Override public void tick(MinecraftServer server){CampaignRuntime.tick(server);}
/**
 * death returns false when no campaign is enabled and true once the event has been queued.
 */
@Override public Long value(ServerPlayer player,QuestBook.Objective objective,QuestBook.Quest quest){return CampaignRuntime.value(player,objective,quest);} @Override public void beforeClaim(ServerPlayer player,QuestBook.Quest quest){CampaignRuntime.verifyPersonalClaim(player,quest);} @Override public boolean death(LivingDeathEvent event){if(!CampaignRuntime.enabled())return false;CampaignRuntime.queueDeath(event);return true;}
/**
 * Returns null rather than false for any other target or with the campaign off; a match needs a
 * non-empty tensura:battlewill_manual whose custom data holds twomQuestManual as true.
 */
@Override public Boolean itemMatches(ItemStack stack,String target){if(!CampaignRuntime.enabled()||!target.equals("#tensura_quests:quest_manuals"))return null;CustomData data=stack.get(DataComponents.CUSTOM_DATA);return !stack.isEmpty()&&BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals("tensura:battlewill_manual")&&data!=null&&data.copyTag().getBoolean("twomQuestManual");}
/**
 * twom:campaign requests pass first as the action kind and second as its target, so they get the
 * same enabled and length checks as typed commands; other types return false.
 */
@Override public boolean request(ServerPlayer player,String type,String first,String second){if(type.equals("twom:tutorial")){CampaignRuntime.tutorial(player,first);return true;}if(type.equals("twom:campaign")){CampaignCommands.action(player,first,second);return true;}return false;}
}
