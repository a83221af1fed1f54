// Stand-in of the Bukkit API for building and running PackMT here; a real server replaces it.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private final Map<Class<?>, List<Map.Entry<Listener, Method>>> handlers = new HashMap<>();

    /** Registers each @EventHandler method of the listener under the event type it takes. */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.computeIfAbsent(method.getParameterTypes()[0], type -> new ArrayList<>())
                        .add(Map.entry(listener, method));
            }
        }
    }

    public void callEvent(Event event) {
        for (Map.Entry<Listener, Method> handler : handlers.getOrDefault(event.getClass(), List.of())) {
            try {
                handler.getValue().invoke(handler.getKey(), event);
            } catch (ReflectiveOperationException e) {
                Bukkit.getLogger().log(Level.SEVERE, "Ошибка в обработчике " + handler.getValue(), e);
            }
        }
    }
}
