// Stand-in for the Fabric loader (not served here): reads each fabric.mod.json on the classpath,
// applies the HEAD injections of the mixin configs that it names, then calls its main entrypoints.
package net.fabricmc.loader;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ModInitializer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class StandInLoader {
    private record Handler(Object mixin, Method method, boolean cancellable) {
    }

    private static final Map<String, List<Handler>> HEAD_HANDLERS = new HashMap<>();

    private StandInLoader() {
    }

    public static void load() {
        ClassLoader loader = StandInLoader.class.getClassLoader();
        try {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                JsonObject mod = read(url);
                // Entries are read as plain config names; Fabric also accepts objects with config
                // and environment keys, which this stub cannot read.
                for (JsonElement config : array(mod, "mixins")) {
                    applyMixins(loader, read(loader.getResource(config.getAsString())));
                }
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                // Each main entrypoint must be a class name string; Fabric also takes objects with
                // an adapter, and method or field references.
                for (JsonElement main : entrypoints == null ? new JsonArray() : array(entrypoints, "main")) {
                    ((ModInitializer) create(Class.forName(main.getAsString(), true, loader))).onInitialize();
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load the mods", e);
        }
    }

    /** Runs the HEAD handlers applied to target's method; true when one cancels it. */
    public static boolean cancelledAtHead(Class<?> target, String method, Object... args) {
        for (Handler handler : HEAD_HANDLERS.getOrDefault(target.getName() + "." + method, List.of())) {
            CallbackInfo ci = new CallbackInfo(method, handler.cancellable());
            Object[] withInfo = Arrays.copyOf(args, args.length + 1);
            withInfo[args.length] = ci;
            try {
                handler.method().invoke(handler.mixin(), withInfo);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (ci.isCancelled()) return true;
        }
        return false;
    }

    private static void applyMixins(ClassLoader loader, JsonObject config) throws IOException, ReflectiveOperationException {
        String pkg = config.get("package").getAsString();
        for (JsonElement name : array(config, "mixins")) {
            Class<?> mixin = Class.forName(pkg + "." + name.getAsString(), true, loader);
            List<String> targets = targets(loader, mixin);
            // Handlers are called on one separate instance of the mixin, not woven into the
            // target. So this in a handler is never the target object, as it is under Mixin.
            Object instance = create(mixin);
            for (Method method : mixin.getDeclaredMethods()) {
                Inject inject = method.getAnnotation(Inject.class);
                if (inject == null) continue;
                for (At at : inject.at()) {
                    // Any injection point but HEAD fails here; Mixin supports many.
                    if (!at.value().equals("HEAD")) throw new IllegalStateException("only HEAD injections are applied: " + method);
                }
                method.setAccessible(true);
                for (String target : targets) {
                    for (String targetMethod : inject.method()) {
                        HEAD_HANDLERS.computeIfAbsent(target + "." + targetMethod, k -> new ArrayList<>())
                                .add(new Handler(instance, method, inject.cancellable()));
                    }
                }
            }
        }
    }

    /** The classes that @Mixin names; it is kept in the class file only, so it is read from there. */
    private static List<String> targets(ClassLoader loader, Class<?> mixin) throws IOException {
        ClassNode node = new ClassNode();
        try (InputStream in = loader.getResourceAsStream(mixin.getName().replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        List<String> targets = new ArrayList<>();
        for (AnnotationNode annotation : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
            if (!annotation.desc.equals(Type.getDescriptor(Mixin.class)) || annotation.values == null) continue;
            for (int i = 0; i < annotation.values.size(); i += 2) {
                // Only value classes count; Mixin also takes targets given as strings.
                if (annotation.values.get(i).equals("value")) {
                    for (Object type : (List<?>) annotation.values.get(i + 1)) targets.add(((Type) type).getClassName());
                }
            }
        }
        return targets;
    }

    private static Object create(Class<?> type) throws ReflectiveOperationException {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static JsonArray array(JsonObject object, String name) {
        JsonArray array = object.getAsJsonArray(name);
        return array == null ? new JsonArray() : array;
    }

    private static JsonObject read(URL url) throws IOException {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
