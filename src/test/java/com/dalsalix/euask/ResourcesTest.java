/*
 * Checks that the R classes of the app and of the views library agree with the resource table the
 * test runtime loads, and that every app layout inflates. Each R field outside styleable is
 * resolved by its id to a type/entry name, which must equal its own class and field name. Ids
 * missing from the table are skipped, but more than 200 must match.
 */
package com.dalsalix.euask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.LayoutInflater;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	/** Every id that the resource table holds names the R field that holds it, in both R classes. */
	@Test
	public void resourceTableMatchesTheCheckedInIds() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int found = 0;
		for (Class<?> r : new Class<?>[] { R.class, com.dalsalix.views.R.class }) {
			for (Class<?> type : r.getClasses()) {
				// styleable holds int arrays and attribute indexes rather than resource ids, so
				// its fields cannot be looked up in the table.
				if (type.getSimpleName().equals("styleable")) continue;
				for (Field f : type.getFields()) {
					int id = f.getInt(null);
					String name;
					try {
						name = res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id);
					} catch (Resources.NotFoundException e) {
						// Ids the table lacks are skipped rather than failed. The found > 200
						// check below keeps this from passing when nearly all of them are skipped.
						continue;
					}
					assertEquals(type.getSimpleName() + "/" + f.getName(), name);
					found++;
				}
			}
		}
		assertTrue(found > 200);
		// Inflating every layout with no parent fails on any layout that names a class or resource
		// that cannot be resolved.
		for (Field f : R.layout.class.getFields()) {
			LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(f.getInt(null), null);
		}
	}
}
