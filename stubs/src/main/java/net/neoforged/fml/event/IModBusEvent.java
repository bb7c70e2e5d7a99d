// Stand-in for FML's net.neoforged.fml.event.IModBusEvent (not FML's code): marker for events posted on a mod's bus.
package net.neoforged.fml.event;

public interface IModBusEvent {}
