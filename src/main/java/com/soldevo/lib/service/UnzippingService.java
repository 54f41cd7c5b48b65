/*
 * Unpacks five zip archives bundled as raw resources into the app's data directory when the
 * service handles an intent. Each archive is streamed entry by entry: suffixes are stripped from
 * entry names so the archives write into one shared tree, and any file already on disk is left as
 * is. Archives are processed in a fixed order, so the first one to supply a path keeps it.
 */
package com.soldevo.lib.service;

import android.app.IntentService;
import android.content.Intent;

import com.soldevo.lib.R;
import com.soldevo.util.FetchLogger;
import com.soldevo.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzippingService extends IntentService {
	public UnzippingService() {
		this("UnzipService");
	}
	static final FetchLogger log =  new FetchLogger(UnzippingService.class);

	public UnzippingService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The critical archives go first, so their files win over same-named files in the later
		// archives, which are then skipped as existing.
		extractworkout(R.raw.workout_001_critical, StringUtil.getDataDir(this));
		extractworkout(R.raw.workout_001_critical_sounds, StringUtil.getDataDir(this));
		extractworkout(R.raw.workout_001_two, StringUtil.getDataDir(this));
		extractworkout(R.raw.workout_001, StringUtil.getDataDir(this));
		extractworkout(R.raw.workout_002, StringUtil.getDataDir(this));
	}

	private void extractworkout(int workout, String workoutpath) {
		InputStream inputStream = getResources().openRawResource(workout);
		log.d("Unzipping to: " + workoutpath);
		// Read failures are only printed, so one broken archive does not stop the ones after it;
		// the resource stream is closed in either case.
		try {
			unzip(inputStream, workoutpath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void unzip(InputStream fin, String location) throws FileNotFoundException, IOException {
		ZipInputStream zin = new ZipInputStream(fin);
		ZipEntry ze = null;
		while ((ze = zin.getNextEntry()) != null) {
			String zipEntry = ze.getName();
			if (zipEntry.contains("MACOSX")) {
				log.e("Encountered crappy OSX hack - skipping");
				continue;
			}
			// Order matters: "x_critical_sounds/a" becomes "x/a", but stripping "_critical" first
			// would leave "x_sounds/a".
			zipEntry = zipEntry.replace("_critical_sounds", "");
			zipEntry = zipEntry.replace("_critical", "");

			zipEntry = zipEntry.replace("_two", "");
			if (ze.isDirectory()) {
				dirChecker(zipEntry, location);
			} else {
				// The location is joined to the entry name with no separator, so it must end with
				// one.
				File checkFile = new File(location + zipEntry);
				if (checkFile.exists()) {
					log.v("Skipping - already exists: " + zipEntry);
					zin.closeEntry();
					continue;
				}
				FileOutputStream fout = new FileOutputStream(location + zipEntry);
				try {
					for (int c = zin.read(); c != -1; c = zin.read()) {
						fout.write(c);
					}
				} catch (IOException e) {
					// A part-written file would be skipped as existing on every later run.
					fout.close();
					checkFile.delete();
					throw e;
				}
				log.v("Unzipped: " + zipEntry);
				zin.closeEntry();
				fout.close();
			}
		}
		zin.close();

	}

	private void dirChecker(String dir, String outLocation) {
		File f = new File(outLocation + dir);
		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}
}
