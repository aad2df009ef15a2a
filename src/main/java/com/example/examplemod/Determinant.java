/*
 * Mod entry point. It builds deferred registers for items and creative tabs, and registers the
 * knife item and a tab that shows it. The constructor attaches these registers, the entity and
 * sound registries, a setup listener and a common config to the mod event bus. Networking is
 * registered later, during common setup.
 */
package com.example.examplemod;

import com.example.examplemod.common.config.Config;
import com.example.examplemod.common.item.RealKnifeItem;
import com.example.examplemod.network.ModNetworking;
import com.example.examplemod.registry.ModEntities;
import com.example.examplemod.registry.ModSounds;
import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

import software.bernie.geckolib.GeckoLib;

@Mod(Determinant.MODID)
public class Determinant {
    public static final String MODID = "determinant";

    public static final Logger LOGGER = LogUtils.getLogger();

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MODID);

    public static final DeferredRegister<CreativeModeTab> MOD_CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, MODID);

    /**
     * The supplier defers building RealKnifeItem until the item register fires, so the
     * RegistryObject is empty before then.
     */
    public static final RegistryObject<Item> REAL_KNIFE = ITEMS.register(
            "real_knife",
            () -> new RealKnifeItem(new Item.Properties().m_41487_(1).m_41503_(512))
    );

    /**
     * The icon and the contents call REAL_KNIFE.get() inside lambdas, which run after items are
     * registered; calling it while the register is being built would fail.
     */
    public static final RegistryObject<CreativeModeTab> MAIN_TAB = MOD_CREATIVE_TABS.register(
            "main",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.determinant.main"))
                    .m_257737_(() -> new ItemStack((ItemLike) REAL_KNIFE.get()))
                    .m_257501_((parameters, output) -> {
                        output.m_246326_((ItemLike) REAL_KNIFE.get());
                    })
                    .m_257652_()
    );

    public Determinant() {
        // GeckoLib 初始化
        GeckoLib.initialize();

        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // 实体注册
        ModEntities.register(modEventBus);

        // Registers must be attached to the mod bus here in the constructor, before registry
        // events fire, or their entries are never added.
        ITEMS.register(modEventBus);
        MOD_CREATIVE_TABS.register(modEventBus);

        // 音效注册
        ModSounds.register(modEventBus);

        modEventBus.addListener(this::commonSetup);

        MinecraftForge.EVENT_BUS.register(this);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork defers ModNetworking.register to the main thread instead of running it on
        // the parallel setup worker.
        event.enqueueWork(ModNetworking::register);
    }
}
