/*
 * Shows the screen that follows a reward claim, in one of two modes. One mode is a single
 * completed quest, with a timed reveal of its title, a confirmation line, up to eight reward cards
 * and the quests it opens. The other is a claim-all summary with a scrollable list of reward
 * totals. Everything is laid out on a fixed 960 by 540 canvas that render scales and centres each
 * frame, and mouse positions are mapped back onto that canvas for hit tests. Seconds since start
 * drive every fade, the sounds requested from init and tick, the hover cues and the early-click
 * guard, and closing by click or key hands control back to the parent screen.
 */
package com.chad.tensuraquests.client;

import com.chad.tensuraquests.model.BulkClaimReceipt;
import com.chad.tensuraquests.model.QuestBook;
import com.chad.tensuraquests.model.QuestSnapshot;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public final class QuestCompletionScreen extends Screen {
    /**
     * W and H are the canvas size in design units, CX, CY and R place the orbit ring, and LOCK is
     * the number of seconds the orbit takes to close, after which the burst, the runes and the
     * completion cue begin.
     */
    private static final float W = 960f, H = 540f, CX = 480f, CY = 150f, R = 125f, LOCK = .65f;
    // Animations start slightly after the screen opens.
    private final QuestScreen parent; private final QuestBook.Quest quest; private final QuestSnapshot.Progress receipt; private final BulkClaimReceipt bulk; private final List<QuestBook.Reward> rewards; private final List<QuestBook.Quest> opened; private final long start = System.nanoTime() + 180_000_000L; private float u = 1f, ox, oy, hotContinue, hotNext; private int rewardScroll; private static final int BULK_VISIBLE = 7; private final QuestSoundState soundState = new QuestSoundState();

    /**
     * Rewards come from the receipt's claim list when it is present, else they are rebuilt from
     * the quest and its progress. Opened holds every book quest that lists this quest as a
     * dependency, with required ones before optional ones since false sorts first. With no client
     * state it is empty, which hides the next-entry panel.
     */
    public QuestCompletionScreen(QuestScreen parent, QuestBook.Quest quest, QuestSnapshot.Progress receipt) { super(Component.literal("Quest completed")); this.parent = parent; this.quest = quest; this.receipt = receipt; this.bulk = null; this.rewards = List.copyOf(receipt.claimRewards() == null ? QuestRewardPresentation.rewards(quest, receipt) : receipt.claimRewards()); QuestSnapshot state = QuestClient.state; this.opened = state == null ? List.of() : state.book().quests().stream().filter(q -> q.dependencies().contains(quest.id())).sorted((a, b) -> Boolean.compare(a.optional(), b.optional())).toList(); }
    /**
     * Claim-all mode leaves quest and receipt null, and paint routes to paintBulk, so no
     * single-quest drawing path runs while bulk is set.
     */
    public QuestCompletionScreen(QuestScreen parent, BulkClaimReceipt bulk) { super(Component.literal("Claim All finished")); this.parent = parent; this.bulk = bulk; this.quest = null; this.receipt = null; this.rewards = List.of(); this.opened = List.of(); }
    /**
     * Scale u is the smaller of the two size ratios so the whole canvas fits, and ox, oy centre
     * the leftover margin; a 1920 by 1200 window gives u 2, ox 0 and oy 60. Render calls this
     * every frame so a resize applies at once, which is why the build cue is requested through
     * soundState.due under its own key.
     */
    @Override protected void init() { u = Math.min(width / W, height / H); ox = (width - W * u) / 2f; oy = (height - H * u) / 2f; if (soundState.due("receipt-build", 0f, 0f) && !QuestMotion.reduced()) QuestSounds.play(QuestAudioCue.COMPLETE_BUILD); }
    /**
     * Both work from start: since gives elapsed seconds and in(a, d) gives the fade of a step that
     * begins at a seconds and lasts d.
     */
    private float since() { return QuestMotion.since(start); } private float in(float a, float d) { return QuestMotion.in(start, a, d); }
    /**
     * Inverse of the render transform: screen x maps to (x - ox) / u, so with u 2 and ox 0 a mouse
     * at 960 lands on canvas x 480, the centre line.
     */
    private float bx(double v) { return (float)((v - ox) / u); } private float by(double v) { return (float)((v - oy) / u); }
    /**
     * Matches the Continue button drawn at 385, 461 with size 190 by 30 in both modes.
     */
    private boolean overContinue(double mx, double my) { float x=bx(mx), y=by(my); return x >= 385 && x <= 575 && y >= 461 && y <= 491; }
    /**
     * Matches the next-entry panel at 315, 404 sized 330 by 44, and is never hit when no quest was
     * opened.
     */
    private boolean overNext(double mx, double my) { float x=bx(mx), y=by(my); return !opened.isEmpty() && x >= 315 && x <= 645 && y >= 404 && y <= 448; }
    /**
     * The completion cue is requested once LOCK seconds have passed, as the orbit closes. Under
     * reduced motion, or when that cue only fires at 2.1 s or later, the unlock cue is cancelled
     * instead of landing on top of it. The unlock cue is requested only while at least one opened
     * quest shows as unlocked in the client's progress.
     */
    @Override public void tick() { super.tick(); float s=since(); boolean built=soundState.due("receipt", s, LOCK); if (built) QuestSounds.play(QuestAudioCue.COMPLETE); if (QuestMotion.reduced() || (built && s >= 2.1f)) soundState.cancel("unlock"); if (!opened.isEmpty() && QuestClient.state != null && opened.stream().anyMatch(q -> { var p = QuestClient.state.progress().get(q.id()); return p != null && p.unlocked(); }) && soundState.due("unlock", s, 2.1f)) QuestSounds.play(QuestAudioCue.UNLOCK); }

    @Override public void render(GuiGraphics g, int mx, int my, float partial) {
        // The lake backdrop is drawn in screen space, then paint runs inside a translate and scale
        // to canvas units; popPose sits in finally so the pose stack stays balanced if paint
        // throws.
        init(); soundState.beginHover(); QuestStyleSettings.smooth(g, u * (float) minecraft.getWindow().getGuiScale(), () -> { QuestLake.draw(g, width, height, .92f, 1f); g.pose().pushPose(); g.pose().translate(ox, oy, 0f); g.pose().scale(u, u, 1f); try { paint(g, mx, my); } finally { g.pose().popPose(); } });
        // Hover cues begin at the times each control starts fading in, 2.30 s for Continue and
        // 2.10 s for the panel, and Continue takes precedence when both are hit.
        if (since() >= 2.30f && overContinue(mx, my)) soundState.hover("continue"); else if (since() >= 2.10f && overNext(mx, my)) soundState.hover("next"); if (soundState.endHover()) QuestSounds.play(QuestAudioCue.HOVER);
    }
    /**
     * Orbit runs from 0 to 1 over LOCK seconds and sits at 1 under reduced motion; after stays
     * negative until the lock, which holds back every effect keyed to it.
     */
    private void paint(GuiGraphics g, int mx, int my) { if (bulk != null) { paintBulk(g, mx, my); return; } float s=since(), clock=QuestMotion.clock(); boolean reduced=QuestMotion.reduced(); float orbit=reduced?1f:QuestMotion.inOut(s/LOCK), after=s-LOCK;
        // Burst decays as exp(-5 × after): at 0.1 s it is about 0.61, so the arc draws white and
        // thicker, and near 0.28 s it falls under 0.25 and turns cyan again. Two shock rings
        // expand over 0.9 s, their alpha fading as the square of the time left, and a flash halo
        // fades within 0.6 s; none of these draw under reduced motion.
        if (orbit > 0f) { float burst = reduced || after < 0f ? 0f : (float)Math.exp(-after*5f); QuestGlow.begin(g); QuestGlow.halo(CX, CY, 275f, 0x1F68DC, .18f * Math.min(1f, orbit*1.5f)); QuestGlow.arc(CX, CY, R, -Math.PI/2, -Math.PI/2 + Math.PI*2*orbit, .70f + burst*1.6f, burst>.25f?0xF4FBFF:0x63D8FF, .85f + .15f*burst, 4f + burst*4f); if (!reduced && after>0f && after<.9f) { float e = 1f-after/.9f, ringFade = e*e; QuestGlow.ring(CX,CY,R+410f*QuestMotion.cubicOut(after/.9f),1f,0x8FF3FF,.75f*ringFade,6f); QuestGlow.ring(CX,CY,R+210f*QuestMotion.cubicOut(after/.9f),.5f,0x168BFF,.5f*ringFade,3f); } if (!reduced && after>0f && after<.6f) QuestGlow.halo(CX,CY,375f,0xD8F6FF,.5f*(float)Math.exp(-after*9f)); QuestGlow.end(); }
        // Runes fade in during the first 0.75 s after the lock. The dashed ring and three
        // 70-degree arcs turn with the motion clock in opposite directions, and four diamonds mark
        // the compass points on radius R.
        float runeIn = reduced?1f:QuestMotion.smooth(after,.05f,.75f); if (runeIn>0f) { QuestRunes.ticks(g,CX,CY,117f,121f,120,5,2.5f,0,.4f,QuestRunes.a(0x618FF3FF,runeIn)); QuestRunes.dashed(g,CX,CY,108f,1f,3.5f,clock*Math.PI*2/260.0,.4f,QuestRunes.a(0x2E8FF3FF,runeIn)); for(int i=0;i<3;i++){ double a=-clock*Math.PI*2/120.0+i*Math.PI*2/3.0; QuestRunes.arc(g,CX,CY,100f,a,a+Math.toRadians(70.0)*runeIn,.45f,QuestRunes.a(0x5C63D8FF,runeIn)); } QuestRunes.ring(g,CX,CY,94f,.45f,QuestRunes.a(0x42168BFF,runeIn)); for(int i=0;i<4;i++){ double a=i*Math.PI/2; QuestRunes.diamond(g,CX+(float)Math.cos(a)*R,CY+(float)Math.sin(a)*R,3f,QuestRunes.a(0xFFD8F6FF,runeIn),QuestRunes.a(0xFF081A33,runeIn)); } }
        // The numeral counts the chapter's position among chapters sorted by order, not its order
        // value; with no client state or no matching id it stays at the first.
        QuestSnapshot state=QuestClient.state; QuestBook.Chapter chapter=state==null?null:state.book().chapter(quest.chapter()); int ci=0; if(state!=null){ var chapters=state.book().chapters().stream().sorted((a,b)->Integer.compare(a.order(),b.order())).toList(); for(int i=0;i<chapters.size();i++) if(chapters.get(i).id().equals(quest.chapter())) ci=i; }
        // The label gets two units less letter spacing as it fades in, and the chapter title is
        // appended only when the chapter was found.
        float chapterIn=in(.75f,1.10f); QuestType.fitted(g,QuestType.Face.DISPLAY,"CHAPTER "+roman(ci+1)+(chapter==null?"":" · "+chapter.title().toUpperCase(java.util.Locale.ROOT)),CX,98f,610f,7f,3f+(1-chapterIn)*2f,QuestRunes.a(0xFFA9B7CC,chapterIn),0);
        // Title and quest name fade in from 0.80 s and 1.03 s. The confirmation line after them is
        // centred on its full width, so typed characters appear in place without the line
        // shifting, and the effect text starts only once the 11-character prefix, space included,
        // is out.
        float titleIn=in(.79999995f,1.10f); QuestGlow.begin(g); QuestGlow.halo(CX,133f,150f,0x63D8FF,.12f*titleIn); QuestGlow.end(); QuestType.draw(g,QuestType.Face.TITLE,"Quest Completed",CX,111f,46f,(1-titleIn)*3f,QuestRunes.a(0xFFE6F8FF,titleIn),0); float nameIn=in(1.03f,.80f); QuestType.fitted(g,QuestType.Face.TITLE,quest.title(),CX,166f,610f,22f,0f,QuestRunes.a(0xFFF4F1E8,nameIn),0);
        // The confirmation line is typed out after the title settles.
        long typingStart=start+1_210_000_038L; if (s>1.21f||reduced){ String prefix="Confirmed. ", effect=receipt.teamWideRewards()?"Quest complete. Team rewards obtained.":"Quest complete. Rewards obtained.", full=prefix+effect; int shown=QuestMotion.typed(typingStart,full.length(),.022f,1f); float fullW=QuestType.width(QuestType.Face.BODY,full,8.5f,0f), tx=CX-fullW/2f; float prefixW=QuestType.width(QuestType.Face.BODY,prefix,8.5f,0f); QuestType.draw(g,QuestType.Face.BODY,"Confirmed.".substring(0,Math.min(10,shown)),tx,202f,8.5f,0f,0xFF8FF3FF,0xFFFFFFFF); if(shown>prefix.length()) QuestType.draw(g,QuestType.Face.BODY,effect.substring(0,Math.min(effect.length(),shown-prefix.length())),tx+prefixW,202f,8.5f,0f,0xFFD2DCE9,0xFFFFFFFF); }
        // The quoted subtitle is drawn only when the subtitle is not blank.
        if (!quest.subtitle().isBlank()) QuestType.fitted(g,QuestType.Face.BODY,"“" + quest.subtitle() + "”",CX,220f,610f,9f,0f,QuestRunes.a(0xFFA9B7CC,in(1.3499999f,.80f)),0);
        // The flanks beside the heading open from 0.9 s after the lock, over 0.9 s; rewardOrbit is
        // negative before then, hence the clamp to zero.
        float rewardPanelIn=in(1.55f,.80f), rewardOrbit=QuestMotion.inOut((s-LOCK-.90f)/.90f); QuestType.draw(g,QuestType.Face.DISPLAY,"REWARDS OBTAINED",CX,293f,7f,3.1f,QuestRunes.a(0xFFCBA76D,rewardPanelIn),0); QuestRunes.flanks(g,CX,296.5f,82f,75f,reduced?1f:Math.max(0f,rewardOrbit),rewardPanelIn);
        // Up to eight cards, four per row, each row centred on its own count. With six rewards,
        // row 1 holds two cards, 2 × 107 + 12 = 226 wide, starting at 480 - 113 = 367; past four
        // cards they shrink to 40 tall, 44 apart. Cards stagger by 0.14 s, are skipped while
        // nearly invisible, and count their amounts from 0.2 s after their fade begins.
        int shownRewards=Math.min(rewards.size(),8); int columns=Math.min(4, Math.max(1, shownRewards)); for(int i=0;i<shownRewards;i++){ int row=i/columns; int rowCount=Math.min(columns, shownRewards-row*columns); int col=i%columns; float card=107f,gap=12f; float cx=CX-(rowCount*card+(rowCount-1)*gap)/2f+col*(card+gap); float cy=313+row*(shownRewards>4?44:0); float a=in(1.6999999f+i*.14f,.8f); if(a<=.004f) continue; g.pose().pushPose(); g.pose().translate(0,7f*(1-a),0); rewardCard(g,rewards.get(i),cx,cy,card,shownRewards>4?40f:80f,a,s-(1.90f+i*.14f)); g.pose().popPose(); } if(rewards.isEmpty()) QuestType.draw(g,QuestType.Face.BODY,"Your story continues.",CX,330f,9f,0f,QuestRunes.a(0xFFF4F1E8,rewardPanelIn),0); if(rewards.size()>shownRewards) QuestType.draw(g,QuestType.Face.BODY,"+"+(rewards.size()-shownRewards)+" more",CX,398f,7.5f,0f,0xFFA9B7CC,0);
        // The hover glow moves a fifth of the way to its target each frame, or jumps there under
        // reduced motion.
        float target=overNext(mx,my)?1f:0f; hotNext += (target-hotNext)*(reduced?1f:.2f);
        // Only the first opened quest gets an icon and title; with more, the line reads "and N
        // more" followed by their titles, trimmed to the panel width. The border turns cyan once
        // the eased hover passes one half.
        if(!opened.isEmpty()){ float nextIn=in(2.10f,.8f); g.pose().pushPose(); g.pose().translate(0,6f*(1-nextIn),0); float x=315,y=404,w=330,h=44; QuestGlow.beginPaint(g); QuestGlow.sideways(x,y,w,h,QuestRunes.a(0x80102C48,nextIn),QuestRunes.a(0x8C040C1A,nextIn)); QuestGlow.end(); int stroke=QuestRunes.a(hotNext>.5f?0xFF63D8FF:0x73A9B7CC,nextIn); QuestRunes.line(g,x,y,x+w,y,.5f,stroke); QuestRunes.line(g,x+w,y,x+w,y+h,.5f,stroke); QuestRunes.line(g,x+w,y+h,x,y+h,.5f,stroke); QuestRunes.line(g,x,y+h,x,y,.5f,stroke); var first=opened.getFirst(); QuestIcons.draw(g,QuestIcons.questGlyph(first),Math.round(x+24),Math.round(y+h/2),24,QuestRunes.a(0xFFD8F6FF,nextIn)); QuestType.draw(g,QuestType.Face.DISPLAY,opened.size()==1?"NEW ENTRY OPEN":"NEW ENTRIES OPEN",x+50,y+7,6f,1.8f,QuestRunes.a(0xFF63D8FF,nextIn),0xFFFFFFFF); QuestType.fitted(g,QuestType.Face.TITLE,first.title(),x+50,y+17,w-80,14.5f,0f,QuestRunes.a(0xFFF4F1E8,nextIn),0xFFFFFFFF); String more=opened.size()==1?first.subtitle():"and "+(opened.size()-1)+" more · "+String.join(", ",opened.subList(1,opened.size()).stream().map(QuestBook.Quest::title).toList()); QuestType.draw(g,QuestType.Face.BODY,trim(more,7f,w-80),x+50,y+32,7f,0f,QuestRunes.a(0xFFA9B7CC,nextIn),0xFFFFFFFF); int arrow=QuestRunes.a(0xFFD8F6FF,nextIn); QuestRunes.line(g,x+w-17,y+h/2-5,x+w-12,y+h/2,.9f,arrow); QuestRunes.line(g,x+w-12,y+h/2,x+w-17,y+h/2+5,.9f,arrow); g.pose().popPose(); }
        // Continue fades in from 2.30 s, the same time render starts allowing its hover cue.
        float continueIn=in(2.30f,.8f); target=overContinue(mx,my)?1f:0f; hotContinue += (target-hotContinue)*(reduced?1f:.2f); QuestRunes.action(g,385,461,190,30,"Continue",QuestIcons.navigation("constellation"),hotContinue,true,false,continueIn);
    }

    private void paintBulk(GuiGraphics g, int mx, int my) {
        // Header and note fade in from 0.08 s over 0.5 s, and the heading changes when no totals
        // arrived.
        float a=in(.08f,.5f); QuestType.draw(g,QuestType.Face.DISPLAY,"CLAIM ALL FINISHED",CX,48,8,2.8f,QuestRunes.a(0xFF63D8FF,a),0); QuestType.draw(g,QuestType.Face.TITLE,bulk.rewards().isEmpty()? "Claims Complete":"Rewards Collected",CX,70,35,0,QuestRunes.a(0xFFF4F1E8,a),0); QuestType.fitted(g,QuestType.Face.BODY,bulk.message(),CX,118,700,9,0,QuestRunes.a(0xFFD2DCE9,a),0); String note=bulk.teamWideRewards()?"Includes shared-team rewards. Only confirmed payouts are listed.":"Only rewards confirmed by the server are listed."; QuestType.draw(g,QuestType.Face.BODY,note,CX,138,8,0,QuestRunes.a(0xFFA9B7CC,a),0);
        // The scroll offset is clamped again each frame against the current count, so it stays in
        // range whatever the list holds.
        int n=bulk.rewards().size(); rewardScroll=Math.clamp(rewardScroll,0,Math.max(0,n-BULK_VISIBLE)); if(n==0) QuestType.draw(g,QuestType.Face.BODY,"No item, experience or other reward payouts were collected.",CX,262,10,0,0xFFD2DCE9,0);
        // Rows sit 34 apart from y 173, seven at a time. Command totals show how often they ran
        // (grants); others show amount, with "×" for items and "+" otherwise.
        for(int row=0;row<Math.min(BULK_VISIBLE,n-rewardScroll);row++){ var total=bulk.rewards().get(rewardScroll+row); float y=173+row*34; QuestGlow.beginPaint(g); QuestGlow.sideways(190,y,580,30,0x8C102C48,0x73040C1A); QuestGlow.end(); QuestIcons.draw(g,new QuestBook.Icon(total.type().equals("item")?"item":"symbol",total.type().equals("item")?total.target():"crystal"),211,Math.round(y+15),18,0xFF63D8FF); String title=rewardName(total); QuestType.fitted(g,QuestType.Face.BODY,title,232,y+4,385,9,0,0xFFF4F1E8,0xFFFFFFFF); String detail=total.type().equals("item")?itemName(total.target())+(total.nbt().isBlank()?"":" · Custom item"):total.type().equals("command")?"Server reward command executed":total.type().equals("xp")?"Experience points":total.type().equals("levels")?"Experience levels":"Reward granted"; QuestType.fitted(g,QuestType.Face.BODY,detail,232,y+18,385,7,0,0xFF788398,0xFFFFFFFF); String amount=total.type().equals("command")?number(total.grants())+" executed":(total.type().equals("item")?"×":"+")+number(total.amount()); QuestType.fitted(g,QuestType.Face.DISPLAY,amount,751,y+10,125,11,0,0xFFCBA76D,1); }
        // The track spans 173 to 411, 238 units. The thumb height is the visible share, at least
        // 18, and its top moves with the offset: for 14 totals it is 119 tall and at the last
        // offset, 7, runs from 292 to 411. The label then reads "8–14 of 14 reward types".
        if(n>BULK_VISIBLE){QuestRunes.line(g,783,173,783,411,1,0x66536579);float h=Math.max(18,238f*BULK_VISIBLE/n),top=173+(238-h)*rewardScroll/Math.max(1,n-BULK_VISIBLE); QuestRunes.line(g,783,top,783,top+h,2f,0xFF63D8FF);} String count=n==0?"":(rewardScroll+1)+"–"+Math.min(n,rewardScroll+BULK_VISIBLE)+" of "+n+" reward types"+(n>BULK_VISIBLE?" · Scroll or use Page Up / Page Down":""); QuestType.draw(g,QuestType.Face.BODY,count,CX,422,7.5f,0,0xFFA9B7CC,0); if(bulk.droppedItems()>0) QuestType.draw(g,QuestType.Face.BODY,number(bulk.droppedItems())+" items were dropped beside you because your inventory was full.",CX,441,8,0,0xFFCBA76D,0);
        // The button fade shares the header's value a, so Continue appears at the same time as the
        // header.
        float target=overContinue(mx,my)?1f:0f; hotContinue += (target-hotContinue)*(QuestMotion.reduced()?1f:.2f); QuestRunes.action(g,385,461,190,30,"Continue",QuestIcons.navigation("constellation"),hotContinue,true,false,a);
    }
    /**
     * number groups digits under Locale.ROOT, so 1234567 shows as "1,234,567" in any locale.
     * scrollRewards clamps to between 0 and the count minus seven, so oversized deltas stop at an
     * end.
     */
    private static String number(long value) { return String.format(java.util.Locale.ROOT, "%,d", value); } private void scrollRewards(int delta) { rewardScroll = Math.clamp(rewardScroll + delta, 0, Math.max(0, bulk.rewards().size() - BULK_VISIBLE)); }
    /**
     * Each wheel notch moves three rows, with upward scrolling going back toward the first;
     * single-quest mode passes the event on.
     */
    @Override public boolean mouseScrolled(double mx,double my,double h,double v){ if(bulk!=null && v!=0){ scrollRewards(v>0?-3:3); return true; } return super.mouseScrolled(mx,my,h,v);}

    /**
     * Cards are octagons with 6-unit chamfers. A card taller than 50 stacks icon, name, amount and
     * item name down its centre, while a short one puts the icon left and the text right. XP and
     * level rewards get an "XP" ring in place of an icon. Amounts count up along cubicOut over 0.9
     * s from t, and the max with zero keeps a negative count off the card.
     */
    private void rewardCard(GuiGraphics g, QuestBook.Reward reward, float x, float y, float w, float h, float a, float t) { float c=6; QuestGlow.beginPaint(g); QuestGlow.poly(0x0F2440,.55f*a,x+c,y,x+w-c,y,x+w,y+c,x+w,y+h-c,x+w-c,y+h,x+c,y+h,x,y+h-c,x,y+c); QuestGlow.end(); int e=QuestRunes.a(0xFF536579,a); QuestRunes.line(g,x+c,y,x+w-c,y,.5f,e); QuestRunes.line(g,x+w-c,y,x+w,y+c,.5f,e); QuestRunes.line(g,x+w,y+c,x+w,y+h-c,.5f,e); QuestRunes.line(g,x+w,y+h-c,x+w-c,y+h,.5f,e); QuestRunes.line(g,x+w-c,y+h,x+c,y+h,.5f,e); QuestRunes.line(g,x+c,y+h,x,y+h-c,.5f,e); QuestRunes.line(g,x,y+h-c,x,y+c,.5f,e); QuestRunes.line(g,x,y+c,x+c,y,.5f,e); boolean stacked=h>50; float ix=stacked?x+w/2:x+18, iy=stacked?y+22:y+h/2; if(reward.type().equals("xp")||reward.type().equals("levels")){ QuestGlow.begin(g); QuestGlow.halo(ix,iy,17,0x1A5FE0,.8f*a); QuestGlow.end(); QuestRunes.ring(g,ix,iy,12f,.6f,QuestRunes.a(0xBF8FF3FF,a)); QuestType.draw(g,QuestType.Face.DISPLAY,"XP",ix,iy-4.5f,10,0,QuestRunes.a(0xFFF4F1E8,a),0); } else { QuestGlow.begin(g); QuestGlow.halo(ix,iy,15f,0x168BFF,.35f*a); QuestGlow.end(); QuestIcons.draw(g,new QuestBook.Icon(reward.type().equals("item")?"item":"symbol",reward.type().equals("item")?reward.target():"crystal"),Math.round(ix),Math.round(iy),stacked?24:16,QuestRunes.a(0xFFD8F6FF,a)); } String name=rewardName(reward); if(stacked){ QuestType.draw(g,QuestType.Face.BODY,trim(name,7.5f,w-10),x+w/2,y+43,7.5f,0,QuestRunes.a(0xFFF4F1E8,a),0); int amt=Math.round(reward.amount()*(QuestMotion.reduced()?1f:QuestMotion.cubicOut(t/.90f))); String amount=(reward.type().equals("item")?"×":"+")+Math.max(0,amt); QuestType.fitted(g,QuestType.Face.DISPLAY,amount,x+w/2,y+56,w-10,12,0,QuestRunes.a(0xFFEAF7FF,a),0); if(reward.type().equals("item")) QuestType.draw(g,QuestType.Face.BODY,trim(itemName(reward.target()),6.5f,w-10),x+w/2,y+69,6.5f,0,QuestRunes.a(0xFF788398,a),0); } else { QuestType.draw(g,QuestType.Face.BODY,trim(name,7f,w-44),x+34,y+9,7,0,QuestRunes.a(0xFFF4F1E8,a),0xFFFFFFFF); int amt=Math.round(reward.amount()*(QuestMotion.reduced()?1f:QuestMotion.cubicOut(t/.90f))); QuestType.fitted(g,QuestType.Face.DISPLAY,(reward.type().equals("item")?"×":"+")+Math.max(0,amt),x+34,y+24,w-40,8,0,QuestRunes.a(0xFFEAF7FF,a),0xFFFFFFFF);} }
    /**
     * A title that is blank or equal to the type (QuestBook.parse gives untitled rewards their type)
     * counts as none. For example an untitled item reward of minecraft:emerald is named "Emerald",
     * and an xp reward is always "Experience".
     */
    private static String rewardName(QuestBook.Reward reward){ boolean untitled=reward.title().isBlank()||reward.title().equals(reward.type()); return switch(reward.type()){case "xp"->"Experience";case "levels"->"Experience levels";case "ep"->"EP";case "item"->untitled?itemName(reward.target()):reward.title();default->untitled?"Quest reward":reward.title();}; }
    /**
     * The same rule for a claim-all row, so an untitled "levels" total reads "Experience levels".
     */
    private static String rewardName(BulkClaimReceipt.RewardTotal total){ return total.title().isBlank()||total.title().equals(total.type())?switch(total.type()){case "item"->itemName(total.target());case "xp"->"Experience";case "levels"->"Experience levels";case "ep"->"EP";case "command"->"Reward command";default->"Quest reward";}:total.title(); }
    /**
     * Returns the raw id when it does not parse or names no registered item.
     */
    private static String itemName(String id){ ResourceLocation l=ResourceLocation.tryParse(id); return l==null?id:BuiltInRegistries.ITEM.getOptional(l).map(item->item.getDescription().getString()).orElse(id); }
    /**
     * Fits s to the given width at the given size through QuestType.fit, always in the body face.
     */
    private static String trim(String s,float size,float width){ return QuestType.fit(QuestType.Face.BODY,s,size,0,width); }
    /**
     * Only 1 to 12 have numerals; zero, negatives and larger values fall back to plain digits.
     */
    private static String roman(int n){ String[] v={"I","II","III","IV","V","VI","VII","VIII","IX","X","XI","XII"}; return n>0&&n<=v.length?v[n-1]:Integer.toString(n); }

    /**
     * Only the left button acts. Before 1.05 s, clicks are consumed with no effect so an early
     * click cannot skip the reveal, a guard that reduced motion lifts. Continue and the panel both
     * close the same way.
     */
    @Override public boolean mouseClicked(double mx, double my, int button) { if (button != 0) return false; if (since() < 1.05f && !QuestMotion.reduced()) return true; if (overContinue(mx, my) || overNext(mx, my)) { onClose(); return true; } return false; }
    /**
     * GLFW key codes: Page Down and Down (267, 264) move seven rows or one forward, Page Up and Up
     * (266, 265) move back, and Home and End (268, 269) move by the full count, which the clamp
     * pins to the ends. Enter, Space and keypad Enter (257, 32, 335) close in either mode.
     */
    @Override public boolean keyPressed(int key, int scan, int mods) { if(bulk!=null){ if(key==267||key==264){ scrollRewards(key==267?BULK_VISIBLE:1); return true; } if(key==266||key==265){ scrollRewards(key==266?-BULK_VISIBLE:-1); return true; } if(key==268||key==269){ scrollRewards(key==268?-bulk.rewards().size():bulk.rewards().size()); return true; } } if (key == 257 || key == 32 || key == 335) { onClose(); return true; } return super.keyPressed(key, scan, mods); }
    /**
     * Pending receipt and unlock cues are cancelled before leaving; single-quest mode returns
     * through parent.unlocked(quest), claim-all to the parent as it is.
     */
    @Override public void onClose() { soundState.cancel("receipt"); soundState.cancel("unlock"); minecraft.setScreen(bulk == null ? parent.unlocked(quest) : parent); }
    /**
     * Also stops the three cues outright, since the screen can be removed by routes other than
     * onClose.
     */
    @Override public void removed() { soundState.cancel("receipt"); soundState.cancel("unlock"); QuestSounds.stop(QuestAudioCue.COMPLETE_BUILD); QuestSounds.stop(QuestAudioCue.COMPLETE); QuestSounds.stop(QuestAudioCue.UNLOCK); super.removed(); }
    /**
     * Single-quest narration lists every reward, not only the eight shown, with plain amounts,
     * then the titles of all opened quests.
     */
    @Override public Component getNarrationMessage() { if (bulk != null) { MutableComponent c=Component.literal("Claim All finished. "+bulk.message()+" Rewards collected: "); for(BulkClaimReceipt.RewardTotal t:bulk.rewards()) c.append(rewardName(t)+", "+number(t.type().equals("command")?t.grants():t.amount())+". "); if(bulk.droppedItems()>0)c.append(number(bulk.droppedItems())+" items were dropped beside you because your inventory was full."); return c; } MutableComponent c = Component.literal("Quest completed. " + quest.title() + ". Rewards obtained: "); for (QuestBook.Reward r : rewards) c.append(rewardName(r) + ", " + r.amount() + ". "); if (!opened.isEmpty()) c.append("New entries open: " + String.join(", ", opened.stream().map(QuestBook.Quest::title).toList()) + "."); return c; }
    /**
     * The game keeps running under this screen.
     */
    @Override public boolean isPauseScreen() { return false; }
    /**
     * Left empty because render paints the lake backdrop itself.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float partial) { }
}
