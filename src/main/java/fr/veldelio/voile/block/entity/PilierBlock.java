/*
 * Defines a pillar block whose block entity holds one of NOTES notes, which each interaction
 * cycles, and which keeps a static set of pillar positions for each dimension. Every 20 ticks a
 * pillar looks in that set for other loaded pillars within PORTEE that play the same note. For
 * each partner where it holds the lower m_121878_ value, it draws a particle thread and gives
 * nearby players an effect and energy. The flag relie follows whether any partner exists; it is
 * saved, pushed out through diffuse, and carried in the update tag and packet together with the
 * note.
 */
package fr.veldelio.voile.block.entity;

import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.network.PacketSyncEnergy;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.VoileAdvancements;
import fr.veldelio.voile.sound.VoileSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class PilierBlock extends BaseEntityBlock {

    /**
     * Search radius in blocks, compared against PORTEE * PORTEE, so 16 means 256.
     */
    public static final double PORTEE = 16.0;
    /**
     * Count of notes and of TEINTES entries; notes run from 0 to 4.
     */
    public static final int NOTES = 5;

    /**
     * Largest distance in blocks from a thread's segment at which a player still gets the effect
     * and energy.
     */
    private static final double LARGEUR = 1.6;

    private static final Vector3f[] TEINTES = {
            new Vector3f(0.56f, 0.89f, 0.96f),
            new Vector3f(0.96f, 0.78f, 0.35f),
            new Vector3f(0.62f, 0.91f, 0.58f),
            new Vector3f(0.85f, 0.45f, 0.72f),
            new Vector3f(0.75f, 0.72f, 0.98f)
    };

    public PilierBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public static Vector3f teinte(int note) {
        // floorMod keeps any int inside the array: teinte(-1) gives index 4 and teinte(7) gives
        // index 2.
        return TEINTES[Math.floorMod(note, NOTES)];
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new Ame(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // When f_46443_ is set, no ticker is returned; otherwise each tick forwards to Ame.tick if
        // the entity is a PilierBlock.Ame.
        if (level.f_46443_) return null;
        return (tickLevel, tickPos, tickState, tickEntity) -> {
            if (tickEntity instanceof Ame ame) ame.tick(tickLevel, tickPos);
        };
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_)       return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer joueur)
                || !(level instanceof ServerLevel monde)
                || !(level.m_7702_(pos) instanceof Ame ame)) return InteractionResult.PASS;

        // Cycles to the next note
        ame.note = (ame.note + 1) % NOTES;
        // The entity is flagged and diffuse pushes the new note out before the sound and particles
        // read it.
        ame.m_6596_();
        ame.diffuse(monde);

        monde.m_5594_(null, pos, VoileSounds.BLOC_PILIER.get(), SoundSource.BLOCKS,
                0.8f, 0.8f + ame.note * 0.12f);
        monde.m_8767_(new DustParticleOptions(teinte(ame.note), 1.4f),
                pos.m_123341_() + 0.5, pos.m_123342_() + 1.2, pos.m_123343_() + 0.5,
                18, 0.25, 0.35, 0.25, 0.02);

        // Partners are counted with the new note, and the note is shown from 1 instead of 0.
        int accords = ame.partenaires(monde, pos);
        joueur.m_5661_(accords > 0
                ? Component.m_237110_("voile.pilier.accorde", new Object[]{ame.note + 1, accords})
                : Component.m_237110_("voile.pilier.seul", new Object[]{ame.note + 1}), true);
        // The reseau advancement is granted only when at least one partner matches.
        if (accords > 0) VoileAdvancements.award(joueur, "reseau");
        return InteractionResult.CONSUME;
    }

    public static class Ame extends BlockEntity {

        /**
         * Current note in 0..NOTES-1; package-private so PilierBlock's interaction code writes it
         * directly.
         */
        int note;
        /**
         * Ticks since this entity began ticking; it is not saved, and it drives both the 20-tick
         * scan interval and the pulse along the thread.
         */
        private int age;
        /**
         * Whether the last scan found a partner; each change is saved and sent through diffuse.
         */
        private boolean relie;

        public Ame(BlockPos pos, BlockState state) {
            super(VoileBlockEntities.PILIER.get(), pos, state);
        }

        public int note() {
            return note;
        }

        public boolean relie() {
            return relie;
        }

        // Positions of loaded pillars, per dimension
        private static final Map<ResourceKey<Level>, Set<BlockPos>> REPERTOIRE = new HashMap<>();

        /**
         * Each dimension key gets its own set, created on first use and shared by every pillar in
         * that dimension.
         */
        private static Set<BlockPos> registre(Level level) {
            return REPERTOIRE.computeIfAbsent(level.m_46472_(), key -> new HashSet<>());
        }

        /**
         * Empties the sets of every dimension at once.
         */
        public static void clear() {
            REPERTOIRE.clear();
        }

        @Override
        public void onLoad() {
            super.onLoad();
            // Registers only when f_58857_ is non-null and f_46443_ is unset, the same test used
            // on removal.
            if (f_58857_ != null && !f_58857_.f_46443_) registre(f_58857_).add(f_58858_.m_7949_());
        }

        @Override
        public void m_7651_() {
            // Unregisters under the same condition as onLoad, so the set tracks only the entities
            // added there.
            if (f_58857_ != null && !f_58857_.f_46443_) registre(f_58857_).remove(f_58858_);
            super.m_7651_();
        }

        // Loaded pillars within PORTEE playing the same note
        List<Ame> partenairesDe(ServerLevel monde, BlockPos pos) {
            List<Ame> trouves = new ArrayList<>();
            // Walks every pillar in the dimension, so the cost grows with the total count; self,
            // out-of-range and m_46749_-failing positions are skipped before the block entity
            // lookup.
            for (BlockPos autre : registre(monde)) {
                if (autre.equals(pos)) continue;
                if (pos.m_123331_(autre) > PORTEE * PORTEE) continue;
                if (!monde.m_46749_(autre)) continue;
                // A listed position whose entity is no longer an Ame, or plays another note, is
                // passed over.
                if (monde.m_7702_(autre) instanceof Ame voisin && voisin.note == note) trouves.add(voisin);
            }
            return trouves;
        }

        int partenaires(ServerLevel monde, BlockPos pos) {
            return partenairesDe(monde, pos).size();
        }

        void tick(Level level, BlockPos pos) {
            // age rises on every tick, even before the level check and the cadence check.
            age++;
            if (!(level instanceof ServerLevel monde)) return;

            // The scan runs once every 20 ticks, when age is a multiple of 20.
            if (age % 20 != 0) return;
            List<Ame> voisins = partenairesDe(monde, pos);
            boolean trouve = !voisins.isEmpty();
            // Only one pillar of each pair draws the thread
            for (Ame voisin : voisins) {
                // For example, with m_121878_ values 10 and 25, only the pillar whose value is 10
                // calls fil.
                if (pos.m_121878_() < voisin.m_58899_().m_121878_()) fil(monde, pos, voisin.m_58899_());
            }

            // relie and diffuse are touched only on a change, so a steady state sends no extra
            // updates.
            if (trouve != relie) {
                relie = trouve;
                m_6596_();
                diffuse(monde);
            }
        }

        // Draws the thread between two pillars and empowers players standing near it
        private void fil(ServerLevel monde, BlockPos from, BlockPos to) {
            // Both ends are raised 0.6 above the vector m_82512_ gives for each pillar.
            Vec3 depart = Vec3.m_82512_(from).m_82520_(0, 0.6, 0);
            Vec3 arrivee = Vec3.m_82512_(to).m_82520_(0, 0.6, 0);
            Vec3 axe = arrivee.m_82546_(depart);
            double longueur = axe.m_82553_();
            // Ends closer than 0.5 draw nothing and give no effect.
            if (longueur < 0.5) return;

            Vector3f teinte = PilierBlock.teinte(note);
            // About 1.5 steps per block with a floor of 4; a 10-block thread gets 15 steps, which
            // is 16 points counting both ends.
            int pas = Math.max(4, (int) (longueur * 1.5));
            for (int i = 0; i <= pas; i++) {
                double t = (double) i / pas;
                Vec3 point = depart.m_82549_(axe.m_82490_(t));
                // Brightness swings between 0.2 and 1.0 along the thread and shifts with age, so
                // the dust size runs from 0.14 to 0.7.
                float vif = (float) (0.6 + 0.4 * Math.sin(t * 12.0 - age * 0.25));
                monde.m_8767_(new DustParticleOptions(teinte, 0.7f * vif),
                        point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.03, 0.03, 0.03, 0);
            }

            // Every player in the level is tested against the segment, measured from 0.9 above
            // their position.
            for (ServerPlayer joueur : monde.m_6907_()) {
                Vec3 corps = joueur.m_20182_().m_82520_(0, 0.9, 0);
                if (distanceAuSegment(corps, depart, arrivee) > LARGEUR) continue;
                // The effect lasts 60 ticks at amplifier 1, longer than the 20-tick scan interval,
                // so a player who stays near the thread is reached again before it runs out.
                joueur.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 1, false, false));
                VoileCapabilities.of(joueur).ifPresent(cap -> {
                    // Players already at maximum energy get nothing added and no packet.
                    if (cap.getEnergy() >= cap.getMaxEnergy()) return;
                    // Each scan adds 3% of the maximum, capped at the maximum; with a maximum of
                    // 100 that is 3 per scan for each thread the player is near.
                    cap.setEnergy(Math.min(cap.getMaxEnergy(), cap.getEnergy() + cap.getMaxEnergy() * 0.03f));
                    VoileNetwork.toPlayer(joueur, new PacketSyncEnergy(cap));
                });
            }
        }

        /**
         * Clamps the projection factor t to 0..1 and measures to that closest point, falling back
         * to start when len is below 1.0E-6; for start (0,0,0), end (10,0,0) and point (12,1,0), t
         * = 1.2 clamps to 1 and the distance to (10,0,0) is about 2.24.
         */
        private static double distanceAuSegment(Vec3 point, Vec3 start, Vec3 end) {
            Vec3 ab = end.m_82546_(start);
            double len = ab.m_82556_();
            if (len < 1.0E-6) return point.m_82554_(start);
            double t = Math.max(0.0, Math.min(1.0, point.m_82546_(start).m_82526_(ab) / len));
            return point.m_82554_(start.m_82549_(ab.m_82490_(t)));
        }

        void diffuse(ServerLevel monde) {
            // Passes the same state as old and new, with flags 3, to m_7260_; called after note or
            // relie changes.
            monde.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            // note and relie use these same keys in m_142466_ and, through m_5995_, in the update
            // tag.
            tag.m_128405_("note", note);
            tag.m_128379_("relie", relie);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            note = tag.m_128451_("note");
            relie = tag.m_128471_("relie");
        }

        @Override
        public CompoundTag m_5995_() {
            // Builds the update tag from the same m_183515_ output, so note and relie travel
            // together.
            CompoundTag tag = new CompoundTag();
            m_183515_(tag);
            return tag;
        }

        @Override
        public Packet<ClientGamePacketListener> m_58483_() {
            return ClientboundBlockEntityDataPacket.m_195640_(this);
        }
    }
}
