// Stand-in for the Bukkit API: only what OrbOfFlight calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

// A dotted path names nested sections of the YAML file; a value in the file wins over its default.
public class FileConfiguration {
	private Map<String, Object> values = new LinkedHashMap<>();
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private final Options options = new Options();
	private boolean copyDefaults;

	public class Options {
		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}

	public Options options() {
		return options;
	}

	public void load(File file) throws IOException {
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			Object data = new Yaml().load(in);
			// A file whose top level is not a map loads as empty; Bukkit's YAML loader throws
			// InvalidConfigurationException instead.
			values = data instanceof Map ? section((Map<?, ?>) data) : new LinkedHashMap<>();
		}
	}

	// With copyDefaults, the defaults that the file lacks are written beside the rest of the file.
	public void save(File file) throws IOException {
		if (copyDefaults) {
			merge(values, defaults);
		}
		file.getParentFile().mkdirs();
		DumperOptions dump = new DumperOptions();
		dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			new Yaml(dump).dump(values, out);
		}
	}

	@SuppressWarnings("unchecked")
	public void addDefault(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = defaults;
		for (int i = 0; i < keys.length - 1; i++) {
			section = (Map<String, Object>) section.computeIfAbsent(keys[i], k -> new LinkedHashMap<String, Object>());
		}
		section.put(keys[keys.length - 1], value);
	}

	public Object get(String path) {
		Object value = find(values, path);
		return value != null ? value : find(defaults, path);
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : String.valueOf(value);
	}

	// A new list of each element's text, which the caller may change.
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		Object value = get(path);
		if (value instanceof List) {
			for (Object o : (List<?>) value) {
				// Every element becomes text here, maps and lists included; Bukkit keeps only
				// strings and primitive wrappers.
				list.add(String.valueOf(o));
			}
		}
		return list;
	}

	public List<Float> getFloatList(String path) {
		List<Float> list = new ArrayList<>();
		for (Double d : getNumberList(path)) {
			list.add(d.floatValue());
		}
		return list;
	}

	public List<Integer> getIntegerList(String path) {
		List<Integer> list = new ArrayList<>();
		for (Double d : getNumberList(path)) {
			list.add(d.intValue());
		}
		return list;
	}

	private List<Double> getNumberList(String path) {
		List<Double> list = new ArrayList<>();
		for (String s : getStringList(path)) {
			try {
				list.add(Double.valueOf(s));
			} catch (NumberFormatException e) {
			}
		}
		return list;
	}

	private static Object find(Object section, String path) {
		for (String key : path.split("\\.")) {
			section = section instanceof Map ? ((Map<?, ?>) section).get(key) : null;
		}
		return section;
	}

	// Keys as text, as the dotted paths name them.
	private static Map<String, Object> section(Map<?, ?> map) {
		Map<String, Object> section = new LinkedHashMap<>();
		for (Map.Entry<?, ?> e : map.entrySet()) {
			Object value = e.getValue();
			section.put(String.valueOf(e.getKey()), value instanceof Map ? section((Map<?, ?>) value) : value);
		}
		return section;
	}

	@SuppressWarnings("unchecked")
	private static void merge(Map<String, Object> into, Map<String, Object> from) {
		for (Map.Entry<String, Object> e : from.entrySet()) {
			Object value = into.get(e.getKey());
			if (!(e.getValue() instanceof Map)) {
				into.putIfAbsent(e.getKey(), e.getValue());
				continue;
			}
			if (value == null) {
				into.put(e.getKey(), value = new LinkedHashMap<String, Object>());
			}
			if (value instanceof Map) {
				merge((Map<String, Object>) value, (Map<String, Object>) e.getValue());
			}
		}
	}
}
