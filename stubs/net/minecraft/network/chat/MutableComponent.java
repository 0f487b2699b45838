// Stand-in for Minecraft's MutableComponent, whose parts the host reads.
package net.minecraft.network.chat;

import java.util.*;

public class MutableComponent implements Component {
    public final String text;
    public final List<Component> siblings = new ArrayList<>();
    public Integer color;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withColor(int color) {
        this.color = color;
        return this;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text);
        copy.color = color;
        // Siblings are copied one by one here; Minecraft's copy reuses the same sibling objects.
        siblings.forEach(sibling -> copy.append(sibling.copy()));
        return copy;
    }
}
