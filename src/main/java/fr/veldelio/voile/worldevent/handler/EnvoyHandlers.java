/*
 * Defines four world-event handlers and the shared helpers they use: two summon a wandering trader
 * near a random player and replace its trades with fixed Voile offers, while two spawn hostile
 * mobs at the event victim whose Voile progress level is highest. Each handler records the UUID of
 * every entity it spawns in the event's state tag under "Envoys", and later calls look those
 * entities up again from that list. The trader handlers call dismiss from end, which removes only
 * the traders found in that list. onEnvoyStruck is a separate entry point that punishes a player
 * who hits the ambassador.
 */
package fr.veldelio.voile.worldevent.handler;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.entity.VoileEntities;
import fr.veldelio.voile.item.VoileItems;
import fr.veldelio.voile.worldevent.ActiveEvent;
import fr.veldelio.voile.worldevent.EventHandler;
import fr.veldelio.voile.worldevent.EventUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * Les envoyés des événements du monde : deux marchands qui échangent les
 * matériaux de Voile, et deux apparitions hostiles qui visent le joueur le plus
 * avancé.
 */
public final class EnvoyHandlers {

	/**
	 * Only static members are used, so no instance is ever created.
	 */
	private EnvoyHandlers() {
	}

	/** Marque l'ambassadeur dans ses données persistantes. */
	public static final String AMBASSADEUR = "VoileAmbassadeur";
	/** Clé de la prime attachée aux envoyés hostiles. */
	public static final String PRIME = "VoilePrime";

	// =====================================================================
	// L'envoyé du commerce
	// =====================================================================

	/**
	 * Un marchand errant dont les offres sont remplacées par des échanges de
	 * matériaux de Voile.
	 */
	public static final EventHandler LE_MARCHE = new EventHandler() {
		@Override
		public void start(ActiveEvent event) {
			// A null host means there is no player to place the trader near, so the event stops at
			// once.
			ServerPlayer host = event.randomPlayer();
			if (host == null) {
				event.stop();
				return;
			}

			ServerLevel level = event.overworld();
			BlockPos at = EventUtil.groundNear(level, host.m_20183_(), 6, 14, event.random());
			WanderingTrader trader = EnvoyHandlers.merchant(level, at, "voile.event.le_marche.name");
			// If the trader cannot be created, the event stops before any trade or announcement is
			// made.
			if (trader == null) {
				event.stop();
				return;
			}

			MerchantOffers wares = trader.m_6616_();
			// The trader's own offers are cleared first, so the six trades below are the only ones
			// it has.
			wares.clear();

			// Les matériaux du système.
			wares.add(EnvoyHandlers.offer(VoileItems.FRAGMENT.get(), 12, VoileItems.ECLAT.get(), 1, 8));
			// Each offer reads as cost, result and maximum uses: for example, 20 fragments buy one
			// key, three times at most.
			wares.add(EnvoyHandlers.offer(VoileItems.FRAGMENT.get(), 20, VoileItems.CLE.get(), 1, 3));
			wares.add(EnvoyHandlers.offer(VoileItems.FRAGMENT.get(), 32, VoileItems.ENCENS.get(), 1, 2));

			// Des objets ordinaires contre des fragments.
			wares.add(EnvoyHandlers.offer(VoileItems.FRAGMENT.get(), 6, Items.f_42584_, 2, 8));
			wares.add(EnvoyHandlers.offer(VoileItems.FRAGMENT.get(), 10, Items.f_42436_, 1, 6));

			// Et l'inverse : des fragments contre un objet ordinaire.
			wares.add(EnvoyHandlers.offer(Items.f_42616_, 8, VoileItems.FRAGMENT.get(), 6, 12));

			// The trader must be recorded here, or end cannot find it later and dismiss will not
			// remove it.
			EnvoyHandlers.remember(event, trader);
			EnvoyHandlers.announce(event, "voile.event.le_marche.here", at);
		}

		@Override
		public void end(ActiveEvent event) {
			// Removes the trader recorded in start and tells every event player that it has left.
			EnvoyHandlers.dismiss(event, "voile.event.le_marche.gone");
		}
	};

	// =====================================================================
	// L'ambassadeur
	// =====================================================================

	/**
	 * Un marchand invisible marqué comme ambassadeur, qui vend le doigt et le
	 * catalyseur. Il ne se combat pas : il s'éloigne à la fin de l'événement.
	 */
	public static final EventHandler AMBASSADE = new EventHandler() {
		@Override
		public void start(ActiveEvent event) {
			ServerPlayer host = event.randomPlayer();
			if (host == null) {
				event.stop();
				return;
			}

			ServerLevel level = event.overworld();
			BlockPos at = EventUtil.groundNear(level, host.m_20183_(), 8, 18, event.random());
			WanderingTrader envoy = EnvoyHandlers.merchant(level, at, "voile.event.ambassade.name");
			if (envoy == null) {
				event.stop();
				return;
			}

			// This flag sits in the entity's persistent data so other code can recognise the
			// ambassador. onEnvoyStruck does not check it itself.
			envoy.getPersistentData().m_128379_(EnvoyHandlers.AMBASSADEUR, true);
			// Lasts 6000 ticks, which is five minutes at 20 ticks per second. The two false flags
			// mark the effect as not ambient and hide its particles.
			envoy.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 6000, 0, false, false));

			MerchantOffers offers = envoy.m_6616_();
			offers.clear();
			// Le catalyseur et le doigt.
			offers.add(EnvoyHandlers.offer(VoileItems.FRAGMENT.get(), 48, VoileItems.DOIGT.get(), 1, 1));
			offers.add(EnvoyHandlers.offer(VoileItems.FRAGMENT.get(), 36, VoileItems.CATALYSEUR.get(), 1, 2));
			// Échanges entre fragments et éclats.
			offers.add(EnvoyHandlers.offer(VoileItems.FRAGMENT.get(), 8, VoileItems.ECLAT.get(), 1, 10));
			offers.add(EnvoyHandlers.offer(VoileItems.ECLAT.get(), 2, VoileItems.FRAGMENT.get(), 24, 6));
			// Un objet ordinaire.
			offers.add(EnvoyHandlers.offer(VoileItems.FRAGMENT.get(), 16, Items.f_42419_, 1, 3));

			EnvoyHandlers.remember(event, envoy);
			EnvoyHandlers.announce(event, "voile.event.ambassade.here", at);

			// The sound is played to each player separately, so every player hears it wherever
			// they stand.
			for (ServerPlayer player : event.players()) {
				player.m_6330_(SoundEvents.f_11868_, SoundSource.AMBIENT, 1.0F, 0.7F);
			}
		}

		@Override
		public void end(ActiveEvent event) {
			EnvoyHandlers.dismiss(event, "voile.event.ambassade.gone");
		}
	};

	// =====================================================================
	// Le roi vermine — MACHOIRE
	// =====================================================================

	/**
	 * Trente secondes de grondements sous les joueurs, puis MACHOIRE surgit sous
	 * le joueur le plus avancé, avec sa garde.
	 */
	public static final EventHandler LE_ROI_VERMINE = new EventHandler() {
		@Override
		public void start(ActiveEvent event) {
			// The target is picked in start only to send the warning. tick picks the target again
			// when the mob appears, so it may be a different player.
			ServerPlayer prey = EnvoyHandlers.highest(event);
			if (prey == null) {
				event.stop();
				return;
			}

			EventUtil.say(prey, "voile.event.le_roi_vermine.digging", ChatFormatting.DARK_RED);
		}

		@Override
		public void tick(ActiveEvent event) {
			ServerLevel level = event.overworld();

			// 30 secondes d'avertissement sous les pieds.
			if (event.elapsed() < 600) {
				// During the first 600 ticks this runs only every 20th tick: at elapsed 0, 20 and
				// so on up to 580, which gives 30 pulses.
				if (event.elapsed() % 20 != 0) {
					return;
				}
				for (ServerPlayer player : event.victims()) {
					level.m_5594_(null, player.m_20183_(), SoundEvents.f_144108_, SoundSource.HOSTILE,
							1.4F, 0.4F);
					level.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_(),
							player.m_20189_(),
							12, 0.8, 0.05, 0.8, 0.01);
				}
				return;
			}

			// The "Risen" flag makes sure the spawn below runs on one tick only. It is set before
			// the spawn, so a failed spawn stops the event instead of trying again.
			if (event.state().m_128471_("Risen")) {
				return;
			}
			event.state().m_128379_("Risen", true);

			// The target is chosen again here because players may have progressed, joined or left
			// during the warning.
			ServerPlayer here = EnvoyHandlers.highest(event);
			if (here == null) {
				event.stop();
				return;
			}

			BlockPos breach = EventUtil.ground(level, here.m_20183_());
			Mob king = EnvoyHandlers.spawn(level, VoileEntities.MACHOIRE.get(), breach);
			if (king == null) {
				event.stop();
				return;
			}

			EnvoyHandlers.attribute(king, Attributes.f_22276_, 220);
			EnvoyHandlers.attribute(king, Attributes.f_22281_, 15);
			EnvoyHandlers.attribute(king, Attributes.f_22284_, 12);
			EnvoyHandlers.attribute(king, Attributes.f_22279_, 0.30);
			// Runs after the attribute changes, so the value set here follows the new base values.
			king.m_21153_(king.m_21233_());
			king.m_6593_(Component.m_237115_("voile.event.le_roi_vermine.name"));
			king.m_20340_(true);
			// Each hostile envoy carries a PRIME value in its persistent data: 400 for this mob
			// and 900 for DEUIL.
			king.getPersistentData().m_128405_(EnvoyHandlers.PRIME, 400);
			EnvoyHandlers.remember(event, king);

			// Avec sa garde.
			for (int i = 0; i < 3; i++) {
				Mob escort = EnvoyHandlers.spawn(level, VoileEntities.REJETON.get(),
						breach.m_7918_(event.random().nextInt(7) - 3, 0, event.random().nextInt(7) - 3));
				if (escort != null) {
					EnvoyHandlers.remember(event, escort);
				}
			}

			level.m_5594_(null, breach, SoundEvents.f_215781_, SoundSource.HOSTILE, 2.0F, 0.7F);
			level.m_8767_(ParticleTypes.f_123812_, breach.m_123341_() + 0.5, breach.m_123342_() + 1.0,
					breach.m_123343_() + 0.5,
					1, 0.0, 0.0, 0.0, 0.0);

			EnvoyHandlers.announce(event, "voile.event.le_roi_vermine.risen", breach);
		}

		@Override
		public void end(ActiveEvent event) {
			// Laissé en place.
		}
	};

	// =====================================================================
	// La descente
	// =====================================================================

	/**
	 * Un DEUIL apparaît haut au-dessus du joueur le plus avancé, tombe et le prend
	 * pour cible.
	 */
	public static final EventHandler DESCENTE = new EventHandler() {
		@Override
		public void start(ActiveEvent event) {
			ServerPlayer prey = EnvoyHandlers.highest(event);
			if (prey == null) {
				event.stop();
				return;
			}
			ServerLevel level = event.overworld();

			BlockPos dimension = new BlockPos(prey.m_146903_(),
					Math.min(level.m_151558_() - 2, prey.m_146904_() + 120), prey.m_146907_());
			Mob fallen = EnvoyHandlers.spawn(level, VoileEntities.DEUIL.get(), dimension);
			if (fallen == null) {
				event.stop();
				return;
			}

			EnvoyHandlers.attribute(fallen, Attributes.f_22276_, 300);
			EnvoyHandlers.attribute(fallen, Attributes.f_22281_, 20);
			EnvoyHandlers.attribute(fallen, Attributes.f_22284_, 16);
			// The four attribute calls do nothing when the mob has no instance of that attribute,
			// because attribute skips null instances.
			EnvoyHandlers.attribute(fallen, Attributes.f_22277_, 128);
			fallen.m_21153_(fallen.m_21233_());
			fallen.m_6593_(Component.m_237115_("voile.event.descente.name"));
			fallen.m_20340_(true);
			fallen.getPersistentData().m_128405_(EnvoyHandlers.PRIME, 900);
			// Both effects last 12000 ticks, ten minutes, and hide their particles.
			fallen.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 12000, 0, false, false));
			fallen.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 12000, 0, false, false));
			// The prey is set as the target straight away, so the mob heads for that player as it
			// falls.
			fallen.m_6710_(prey);
			EnvoyHandlers.remember(event, fallen);

			EnvoyHandlers.announce(event, "voile.event.descente.seen", dimension);
			for (ServerPlayer player : event.players()) {
				player.m_6330_(SoundEvents.f_12563_, SoundSource.AMBIENT, 0.7F, 1.4F);
			}
		}

		@Override
		public void tick(ActiveEvent event) {
			// Particles are drawn every 10th tick, half a second apart, at each recorded envoy
			// that is still alive.
			if (event.elapsed() % 10 != 0) {
				return;
			}
			ServerLevel level = event.overworld();
			for (Entity fallen : EnvoyHandlers.entities(event, level)) {
				level.m_8767_(ParticleTypes.f_123746_, fallen.m_20185_(), fallen.m_20186_() + 1.0, fallen.m_20189_(), 6,
						0.3, 0.4, 0.3, 0.02);
			}
		}

		@Override
		public void end(ActiveEvent event) {
		}
	};

	// =====================================================================
	// Utilitaires
	// =====================================================================

	private static WanderingTrader merchant(ServerLevel level, BlockPos at, String nameKey) {
		// Returns null when the entity type cannot create an instance. Both trader handlers then
		// stop their event.
		WanderingTrader trader = EntityType.f_20494_.m_20615_(level);
		if (trader == null) {
			return null;
		}
		// The trader is centred on the block with a random facing and zero pitch.
		trader.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5,
				level.f_46441_.m_188501_() * 360F, 0F);
		trader.m_6593_(Component.m_237115_(nameKey));
		trader.m_20340_(true);
		trader.m_21530_();
		// The largest int value is passed here.
		trader.m_35891_(Integer.MAX_VALUE);
		level.m_7967_(trader);
		return trader;
	}

	private static MerchantOffer offer(Item givenA, int amountA, Item result, int amountResult, int maxUses) {
		// The trade has zero experience and a zero price multiplier.
		return new MerchantOffer(new ItemStack(givenA, amountA), new ItemStack(result, amountResult), maxUses, 0, 0F);
	}

	/**
	 * Sets up the mob as an EVENT spawn using the difficulty at the given position, then adds it
	 * to the level. Returns null without adding anything when the type cannot create an instance.
	 */
	private static Mob spawn(ServerLevel level, EntityType<? extends Mob> type, BlockPos at) {
		Mob mob = type.m_20615_(level);
		if (mob == null) {
			return null;
		}
		mob.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5,
				level.f_46441_.m_188501_() * 360F, 0F);
		mob.m_6518_(level, level.m_6436_(at), MobSpawnType.EVENT, null, null);
		level.m_7967_(mob);
		return mob;
	}

	private static void attribute(Mob mob, Attribute field, double value) {
		AttributeInstance instance = mob.m_21051_(field);
		if (instance != null) {
			instance.m_22100_(value);
		}
	}

	private static void remember(ActiveEvent event, Entity entity) {
		// Type 11 must match the tag type that NbtUtils writes for a UUID, or the entries could
		// not be read back. The list is put back because, when the key is missing, the list
		// returned is new and not yet attached to the state.
		ListTag list = event.state().m_128437_("Envoys", 11);
		list.add(NbtUtils.m_129226_(entity.m_20148_()));
		event.state().m_128365_("Envoys", list);
	}

	private static List<Entity> entities(ActiveEvent event, ServerLevel level) {
		List<Entity> out = new ArrayList<>();
		// Entities that cannot be found in the level or are no longer alive are left out. The
		// stored list itself is never trimmed.
		ListTag list = event.state().m_128437_("Envoys", 11);
		for (int i = 0; i < list.size(); i++) {
			UUID id = NbtUtils.m_129233_(list.get(i));
			Entity found = level.m_8791_(id);
			if (found != null && found.m_6084_()) {
				out.add(found);
			}
		}
		return out;
	}

	/** Retire les marchands que l'on a invités, sans les tuer. */
	private static void dismiss(ActiveEvent event, String key) {
		ServerLevel level = event.overworld();
		for (Entity entity : entities(event, level)) {
			// Only villager-type envoys are removed, so hostile envoys in the same list stay in
			// the world.
			if (!(entity instanceof AbstractVillager)) {
				continue;
			}
			level.m_8767_(ParticleTypes.f_123760_, entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(), 60,
					0.5, 1.0, 0.5, 0.1);
			level.m_5594_(null, entity.m_20183_(), SoundEvents.f_11852_, SoundSource.AMBIENT, 1.0F,
					0.8F);
			entity.m_146870_();
		}
		// The departure message goes to every event player, even when no trader was found to
		// remove.
		for (ServerPlayer player : event.players()) {
			EventUtil.say(player, key, ChatFormatting.GRAY);
		}
	}

	private static void announce(ActiveEvent event, String key, BlockPos at) {
		for (ServerPlayer player : event.players()) {
			player.m_213846_(
					Component.m_237110_(key, new Object[] { at.m_123341_(), at.m_123343_() })
							.m_130940_(ChatFormatting.LIGHT_PURPLE));
		}
	}

	/**
	 * Returns the victim with the highest progress level; a player without progress counts as
	 * level 0. Because reached starts at -1, a level-0 player can still be chosen. On a tie the
	 * first player seen wins: levels 2, 5, 5 pick the first player at level 5. With no victims the
	 * result is null.
	 */
	private static ServerPlayer highest(ActiveEvent event) {
		ServerPlayer chosen = null;
		int reached = -1;
		for (ServerPlayer player : event.victims()) {
			IVoileProgress progress = EventUtil.progress(player);
			int level = progress == null ? 0 : progress.getLevel();
			if (level > reached) {
				reached = level;
				chosen = player;
			}
		}
		return chosen;
	}

	/**
	 * Frapper l'ambassadeur le fait disparaître, lâche trois traqueurs autour du
	 * coupable, le maudit et prévient tout le serveur.
	 */
	public static void onEnvoyStruck(ServerPlayer culprit, LivingEntity envoy) {
		// The cast assumes this is called on the server side.
		ServerLevel level = (ServerLevel) envoy.m_9236_();

		level.m_8767_(ParticleTypes.f_123765_, envoy.m_20185_(), envoy.m_20186_() + 1, envoy.m_20189_(), 80, 0.6, 1.0,
				0.6, 0.1);
		level.m_5594_(null, envoy.m_20183_(), SoundEvents.f_12557_, SoundSource.HOSTILE, 1.6F, 0.5F);
		// The ambassador is removed rather than killed, and nothing here checks its AMBASSADEUR
		// mark, so the caller decides which entities count as the ambassador.
		envoy.m_146870_();

		// Trois traqueurs autour du coupable.
		for (int i = 0; i < 3; i++) {
			// ThreadLocalRandom is used because no ActiveEvent is available here to supply a
			// random source. A failed spawn is ignored.
			EnvoyHandlers.spawn(level, VoileEntities.TRAQUEUR.get(),
					EventUtil.groundNear(level, culprit.m_20183_(), 6, 12, ThreadLocalRandom.current()));
		}

		// Lasts 2400 ticks at amplifier 1, which is level II. The second effect lasts 200 ticks at
		// level I.
		culprit.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 2400, 1));
		culprit.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 200, 0));

		// The betrayal message goes to every player online on the server, not only the event's
		// players.
		for (ServerPlayer online : level.m_7654_().m_6846_().m_11314_()) {
			online.m_213846_(
					Component.m_237110_("voile.event.ambassade.betrayed", new Object[] { culprit.m_5446_() })
							.m_130940_(ChatFormatting.DARK_RED));
		}
	}
}
