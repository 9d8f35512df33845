package com.belretec.core.installregistry;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPackage;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;

/**
 * Process factory to be used to run executables requiring some environment set or customized.
 * 
 * An instance is obtained from the IWREnv instance by {@linkplain IWREnv#getProcessFactory()}.
 */
public interface IWREnvProcessFactory extends IAdaptable {
    
    /**
     * @see Runtime#exec(String)
     * @param pkg owner package of the environment to be used
     * @param command a command to be executed in a separate command process 
     * @return launched process (wrapped when needed) 
     * @throws IOException if an I/O error occurs
     */
    public Process exec(IWRPackage pkg, String command) throws IOException;

    /**
     * @see Runtime#exec(String, File)
     * @param pkg owner package of the environment to be used
     * @param dir a project to be search in for the package (if more projects applies)
     * @param command a command to be executed in a separate command process 
     * @return launched process (wrapped when needed) 
     * @throws IOException if an I/O error occurs
     */
    public Process exec(IWRPackage pkg, IPath dir, String command) throws IOException;
    
    /**
     * @see Runtime#exec(String, String[], File)
     * @param pkg owner package of the environment to be used
     * @param dir a project to be search in for the package (if more projects applies)
     * @param command a command to be executed in a separate command process 
     * @param env environment variables to be used
     * @param workdir the directory to start the sub-process in
     * @return launched process (wrapped when needed) 
     * @throws IOException if an I/O error occurs
     */
    public Process exec(IWRPackage pkg, IPath dir, String command, String[] env, File workdir) throws IOException;

    /**
     * @see Runtime#exec(String[], String[], File)
     * @param pkg owner package of the environment to be used
     * @param command a command to be executed in a separate command process 
     * @param env environment variables to be used
     * @param workdir the directory to start the sub-process in
     * @return launched process (wrapped when needed) 
     * @throws IOException if an I/O error occurs
     */
    public Process exec(IWRPackage pkg, String[] command, String[] env, File workdir) throws IOException;
    
    /**
     * @see Runtime#exec(String[], String[], File)
     * @param pkg owner package of the environment to be used
     * @param dir a project to be search in for the package (if more projects applies)
     * @param command a command to be executed in a separate command process 
     * @param env environment variables to be used
     * @param workdir the directory to start the sub-process in
     * @return launched process (wrapped when needed) 
     * @throws IOException if an I/O error occurs
     */
    public Process exec(IWRPackage pkg, IPath dir, String[] command, String[] env, File workdir) throws IOException;

    /**
     * @see Runtime#exec(String[], String[], File)
     * Same as {@link #exec(IWRPackage, String[], String[], File)} except environment is merged with parent process environment 
     * @param pkg owner package of the environment to be used
     * @param command a command to be executed in a separate command process 
     * @param env environment variables to be used
     * @param workdir the directory to start the sub-process in
     * @return launched process (wrapped when needed) 
     * @throws IOException if an I/O error occurs
     */
    public Process execMergedEnv(IWRPackage pkg, String[] command, String[] env, File workdir) throws IOException;

    /**
     * @see Runtime#exec(String[], String[], File)
     * Same as {@link #exec(IWRPackage, IPath, String[], String[], File)} except environment is merged with parent process environment 
     * @param pkg owner package of the environment to be used
     * @param dir a project to be search in for the package (if more projects applies)
     * @param command a command to be executed in a separate command process 
     * @param env environment variables to be used
     * @param workdir the directory to start the sub-process in
     * @return launched process (wrapped when needed) 
     * @throws IOException if an I/O error occurs
     */
    public Process execMergedEnv(IWRPackage pkg, IPath dir, String[] command, String[] env, File workdir) throws IOException;

    /**
     * @see Runtime#exec(String[], String[], File)
     * Same as {@link #exec(IWRPackage, IPath, String[], String[], File)} except environment is merged with projects environment 
     * @param pkg owner package of the environment to be used
     * @param dir a project to be search in for the package (if more projects applies)
     * @param command a command to be executed in a separate command process 
     * @param custenv a custom environment variables to be merged with projects environment
     * @param workdir the directory to start the sub-process in
     * @return launched process (wrapped when needed) 
     * @throws IOException if an I/O error occurs
     */
    public Process execBuild(IWRPackage pkg, IPath dir, String[] command, String[] custenv, File workdir) throws IOException;
}
