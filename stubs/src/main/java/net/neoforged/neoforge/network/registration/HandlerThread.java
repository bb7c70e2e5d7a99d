// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.HandlerThread (not NeoForge's code).
package net.neoforged.neoforge.network.registration;

public enum HandlerThread { MAIN }
