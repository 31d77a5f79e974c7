// Stand-in for the host (NeoForge 21.4): the thread payload handlers run on.
package net.neoforged.neoforge.network.registration;

public enum HandlerThread { MAIN, NETWORK }
