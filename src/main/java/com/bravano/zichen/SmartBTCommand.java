package com.bravano.zichen;

/**
 * Lamp command opcodes are 16 bits wide; each command starts with the high byte, then the low byte.
 */
public class SmartBTCommand {
	public static int COMMAND_HI(int command) {
		return (command >> 8) & 0xFF;
	}

	public static int COMMAND_LO(int command) {
		return command & 0xFF;
	}
}
