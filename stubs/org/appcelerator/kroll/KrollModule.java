// Stand-in for the app framework's module base class: it keeps the module's TiContext and hands
// fired events to the listeners that the host added, as the app's scripts would receive them.
package org.appcelerator.kroll;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.appcelerator.titanium.TiContext;

public class KrollModule {
    protected TiContext tiContext;
    private final List<BiConsumer<String, Object>> listeners = new ArrayList<>();

    public KrollModule(TiContext tiContext) {
        this.tiContext = tiContext;
    }

    public void addEventListener(BiConsumer<String, Object> listener) {
        listeners.add(listener);
    }

    public boolean fireEvent(String eventName, Object data) {
        for (BiConsumer<String, Object> listener : listeners) listener.accept(eventName, data);
        return !listeners.isEmpty();
    }
}
