/*
 * Points to one sound either by a path joined from a directory and a file name with "/", or by a
 * descriptor opened on a raw app resource; each constructor fills only its own fields.
 */
package com.soldevo.lib.model;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.soldevo.util.FetchLogger;

public class SoundFile {
	static final FetchLogger log = new FetchLogger(SoundFile.class);
	public AssetFileDescriptor afd;
	public String name;
	public String absoluteFileName;

	public SoundFile(String fullName, String shortName) {
		absoluteFileName = fullName + "/" + shortName;
		name = shortName;
	}

	public SoundFile(int resourceId, Context ctx) {
		afd = ctx.getResources().openRawResourceFd(resourceId);
	}
}
