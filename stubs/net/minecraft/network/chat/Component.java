// Stand-in for Minecraft.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static Component literal(String text) {
        return new Literal(text);
    }

    record Literal(String text) implements Component {
        @Override
        public String getString() {
            return text;
        }
    }
}
