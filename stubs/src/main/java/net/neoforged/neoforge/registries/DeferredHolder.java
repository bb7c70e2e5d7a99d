// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder (not NeoForge's code): an entry of a DeferredRegister.
package net.neoforged.neoforge.registries;

public class DeferredHolder<R, T extends R> {
}
