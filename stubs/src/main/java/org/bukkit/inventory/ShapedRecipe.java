// Stand-in for the Bukkit API: only what OrbOfFlight calls.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;

public class ShapedRecipe {
	private final ItemStack result;
	private String[] rows;
	private final Map<Character, Material> ingredients = new HashMap<>();

	public ShapedRecipe(ItemStack result) {
		this.result = new ItemStack(result);
	}

	public ShapedRecipe shape(String... rows) {
		this.rows = rows;
		return this;
	}

	public ShapedRecipe setIngredient(char key, Material ingredient) {
		ingredients.put(key, ingredient);
		return this;
	}

	public ItemStack getResult() {
		return new ItemStack(result);
	}

	// A 3x3 grid, row by row, matches when each letter of the shape maps to the material in its cell.
	public boolean matches(Material[] grid) {
		for (int i = 0; i < 9; i++) {
			// Only full 3x3 shapes match; Bukkit also takes smaller shapes at any offset.
			if (rows[i / 3].length() != 3 || ingredients.get(rows[i / 3].charAt(i % 3)) != grid[i]) {
				return false;
			}
		}
		return true;
	}
}
