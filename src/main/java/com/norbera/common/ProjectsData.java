/*
 * Loads the projects list into a ProjectsXml tree from a stored projects.xml, or from the copy
 * bundled at data/projects.xml in assets when none is stored. It tells a ProjectsDataHandler when
 * data is ready or unavailable. As a UrlFileStore handler, it re-reads the stored file after a
 * download and retries the local read when a download fails.
 */
package com.norbera.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.norbera.common.Manifest.ProjectsXml;

import java.io.IOException;
import java.io.InputStream;

public class ProjectsData extends XmlData implements UrlFileStore.UrlFileStoreHandler {
	public interface ProjectsDataHandler {
		public void ProjectsDataUpdate(Context context);
		public void ProjectsDataUpdateFailed();
	}
	
	private ProjectsXml projectsXml = null;
	private ProjectsDataHandler handler = null;
	
	public ProjectsData(ProjectsDataHandler projectsDataHandler) {
		handler = projectsDataHandler;
	}

	
    /**
     * Creates the tree on first use; GetNumItems reads the field directly, so this must have run
     * first.
     */
    ProjectsXml GetProjectsXml(){
    	if (projectsXml == null)
    		projectsXml = new ProjectsXml(null, "projects");
    	
    	return projectsXml;
    }
    
    int GetNumItems(){
    	return projectsXml.GetNumItems();
    }
    

    public boolean ReadProjectsData(Context context){
		boolean result = true;
		
		projectsXml = GetProjectsXml();
		InputStream is = OpenFileInputStream(context, "projects.xml");
		if (is!=null) {
			
			if (ApplicationData.EP_DEBUG) Log.d("ProjectsData", "ReadProjectsData - attempting to retrieve stored projects.xml");
			
			// If the stored file fails to parse, the method returns false without notifying the
			// handler or trying the asset copy.
			if (projectsXml.parseXmlFile(is, true) ) {
				handler.ProjectsDataUpdate(context);
			} else {
				result = false;
			}
		} else {
			
			// no stored file, fall back to the copy bundled in assets
			AssetManager am = context.getAssets();
			try {
				is = am.open( "data/projects.xml" );
				if (is!=null) {
					if (ApplicationData.EP_DEBUG) Log.d("ProjectsData", "ReadProjectData - attempting to retrieve stored projects.xml");
					// The bundled copy's parse result is not checked; the handler is notified
					// either way.
					projectsXml.parseXmlFile(is, true);
					handler.ProjectsDataUpdate(context);
				} else {
					if (ApplicationData.EP_DEBUG) Log.d("ProjectsData", "ReadProjectsData - no stored projects.xml");
					handler.ProjectsDataUpdate(context);
					result = false;
				}
			}
			catch (IOException e) 
			{
				if (ApplicationData.EP_DEBUG) Log.e("ManifestDownload", "Unable to get manifest.xml from assets");
				result = false;
			}
		}
		
		return result;

	} // end ReadProjectsData()



	@Override
	public void UrlFileUpdate(Context context, String url, String fileName, String eTag) {
		
		projectsXml = GetProjectsXml();
		InputStream is = OpenFileInputStream(context, "projects.xml");
		projectsXml.parseXmlFile(is, true);
		
		handler.ProjectsDataUpdate(context);
	}



	@Override
	public void UrlFileUpdateFailed(Context context, String url, int result) {	
		// Failure is reported only when the local read also fails, so a stored or bundled list
		// still counts as an update.
		if (!ReadProjectsData(context)) {
			handler.ProjectsDataUpdateFailed();
		}
	}
	
}
