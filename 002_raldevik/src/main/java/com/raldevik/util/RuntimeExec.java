package com.raldevik.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Utility for running Java Runtime.exec commands.
 * Identifies the OS to pick a shell and collects the results
 * of running a system command.
 */
public class RuntimeExec
{
	/**
	 * Marker field; not referenced in code.
	 */
	private static boolean _apDoNotTranslate;
	private String shellCommand = null;
	public String defaultCmdExtension = null;
	public String valueGrouper = null;
	public String environmentSet = null;
	public File m_workingDir = null;

	/**
	 * Builds an instance of RuntimeExec.
	 * Identifies type of OS.
	 */
	public RuntimeExec()
	{
		String os = System.getProperty("os.name");

		// The length test keeps substring(0, 7) in range; any name starting with "Windows" selects
		// cmd.
		if ((os.length() > 6) && ((os.substring(0, 7)).compareTo("Windows") == 0))
		{
			// With /K the shell stays open and reads commands from standard input until the "exit"
			// the run methods write.
			shellCommand = "cmd /K ";
			defaultCmdExtension = ".bat";
			valueGrouper = "";
			environmentSet = "set ";
		}
		else if (os.compareTo("SunOS") == 0)
		{
			// Same settings as the default branch.
			shellCommand = "/bin/sh ";
			defaultCmdExtension = ".sh";
			valueGrouper = "\"";
			environmentSet = "";
		}
		else
		{
			shellCommand = "/bin/sh ";
			defaultCmdExtension = ".sh";
			valueGrouper = "\"";
			environmentSet = "";
		}
	}


	public RuntimeExec(File workingDir)
	{
		this();
		m_workingDir = workingDir;
	}


	/**
	 * Runs commands in a shell.
	 * @param String[] commands, not null.
	 * @param boolean waitForResponse, wait for the process and the reader and error threads if true.
	 * @return  String[], [0] is output and [1] is error output, null on failure.
	 */
	public String[] runStringCommand(String[] commands, boolean waitForResponse)
	{
		Runtime rt = Runtime.getRuntime();
		Process proc;
		try
		{
			// exec(String) splits shellCommand on whitespace. A null environment makes the process
			// inherit this one's, and a null m_workingDir uses the current directory.
			proc = rt.exec(shellCommand, null, m_workingDir);
			// Both readers start before any command is written, so the output and error pipes keep
			// draining and the process cannot block on a full pipe.
			ExecReader reader = new ExecReader(new BufferedInputStream(proc.getInputStream()), null);
			//catch results
			reader.start();
			// preparing for the error result.
			ExecReader error = new ExecReader(new BufferedInputStream(proc.getErrorStream()), proc);
			//catch error results
			error.start();
			PrintWriter writer  = new PrintWriter(proc.getOutputStream());
			//send commands to be run to the shell spawned by running the rt.exec
			//command.
			for(int i = 0 ; i < commands.length; i++)
			{
				writer.println(commands[i]);
			}
			// "exit" ends the shell, so both streams reach end of file and the reader threads
			// finish.
			writer.println("exit");
			writer.flush();
			// Without waiting, the returned strings hold only what the reader threads had
			// collected so far, possibly nothing.
			if(waitForResponse)
			{
				proc.waitFor();
				reader.join();
				error.join();
			}
			String[] retValues = new String[2];
			retValues[0] = reader.cmdOutput;
			retValues[1] = error.cmdOutput;
			return retValues;
		}
		catch(Exception e)
		{
			// Any failure, including an interrupt while waiting, is printed and null is returned.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs commands in a shell.
	 * Dumps results to writer.
	 * @param commands  commands to send to a shell.
	 * @param writer  log all responses from the commands run.
	 * @param waitForComplete  Set true if the calling code should 
	 * wait for the command to complete.
	 * throws Exception  throw exceptions upward.
	 */
	public void runLogShell(String[] commands, BufferedOutputStream writer, boolean waitForComplete)
		throws Exception
	{
		Runtime rt = Runtime.getRuntime();
		Process proc = null;
		String execSummary = null;
		String[] envPtr = null;

		// Both copiers write into the same caller's stream, so output and error text can
		// interleave.
		proc = rt.exec(shellCommand, null, m_workingDir);
		ExecCopier reader = new ExecCopier(new BufferedInputStream(proc.getInputStream()),
			writer, null);

		//catch results
		reader.start();
		// preparing for the error result.
		ExecCopier error = new ExecCopier(new BufferedInputStream(proc.getErrorStream()),
			writer, proc);
		//catch error results
		error.start();
		PrintWriter commandWriter  = new PrintWriter(proc.getOutputStream());
		//send commands to be run to the shell spawned by running the rt.exec
		//command.
		for(int i = 0 ; i < commands.length; i++)
		{
			commandWriter.println(commands[i]);
		}
		commandWriter.println("exit");
		commandWriter.flush();
		// Joins the copier threads but does not wait for the process itself.
		if(waitForComplete)
		{
			reader.join();
			error.join();
		}
		// Only a failure on standard output raises. Without waitForComplete, the flag is read
		// before copying has finished.
		if(reader.didFail()) //check that this was successful.
			throw new Exception("reader failed");
	}

	/**
	 * Runs commands in by exec, NOT in a shell.
	 * Commands are passed individually for exec run.
	 * If a blow up occurs, passes up the exception to the
	 * calling routine.
	 * @param commands  commands NOT to send to a shell.
	 * @param workingDir  working directory to run command in.
	 * @param writer  log all responses from the commands run.
	 * @param waitForComplete  Set true if the calling should 
	 * wait for the command to complete.
	 * throws Exception  throw exceptions upward.
	 */
	public void runLogCommand(String[] commands, File workingDir, BufferedOutputStream writer, boolean waitForComplete)
		throws Exception
	{
		Runtime rt = Runtime.getRuntime();
		Process proc = null;
		String execSummary = null;
		String[] envPtr = null;

		// With a directory, commands runs directly as a program and its arguments, so no shell
		// parsing, quoting or redirection applies.
		if(workingDir == null)
			proc = rt.exec(shellCommand); //populates as a PIPE through a process.
		else
			proc = rt.exec(commands, envPtr, workingDir);

		ExecCopier reader = new ExecCopier(new BufferedInputStream(proc.getInputStream()),
			writer, null);

		//catch results
		reader.start();
		// preparing for the error result.
		ExecCopier error = new ExecCopier(new BufferedInputStream(proc.getErrorStream()),
			writer, proc);
		//catch error results
		error.start();
		if(workingDir == null)
		{
			PrintWriter commandWriter  = new PrintWriter(proc.getOutputStream());
			//send commands to be run to the shell spawned by running the rt.exec
			//command.
			for(int i = 0 ; i < commands.length; i++)
			{
				commandWriter.println(commands[i]);
			}
			commandWriter.println("exit");
			commandWriter.flush();
		}
		if(waitForComplete)
		{
			reader.join();
			error.join();
		}
		if(reader.didFail()) //check that this was successful.
			throw new Exception("reader failed");
	}

	/**
	 * This thread actually represents a strand of information.
	 * it can either be the standard output from the exec or
	 * the error output of the exec.  Runs as a separate daemon
	 * thread to handle this information.
	 *
	 */
	private static class ExecBase extends Thread
	{
		protected BufferedInputStream bStream;
		protected boolean failed = false;
		private Process process;

		/**
		 * Builds an instance of ExecBase.
		 * @param bstrm  Stream to read from.
		 * @param proc  Process whose standard input is closed on shutdown, may be null.
		 */
		public ExecBase(BufferedInputStream bstrm, Process proc)
		{
			bStream = bstrm;
			process = proc;
			// Daemon threads do not keep the JVM alive if a process never closes its streams.
			setDaemon(true);
		}

		public void shutdown()
		{
			try
			{
				// Each reader closes only its own stream, so the other one reads to its end.
				bStream.close();
				// Closing the output stream ends the process's standard input.
				if(process != null)
					process.getOutputStream().close();
			}
			catch(IOException e)
			{
				// noop
			}
		}

		/**
		 * @return  Indicates whether there was a problem reading from stream.
		 */
		public boolean didFail()
		{
			return failed;
		}
	}

	/**
	 * Collects the information read from the stream
	 * into a string.
	 */
	private static class ExecReader extends ExecBase
	{
		public String cmdOutput = "";

		/* (non-Java-doc)
		 * @see java.lang.Thread#run()
		 */
		public void run()
		{
			int SIZE = 1024;
			byte [] buffer = new byte[SIZE];
			int len;
			try
			{
				while ((len = bStream.read(buffer, 0, SIZE)) != -1)
				{
					// Each buffer is decoded separately with the platform default charset.
					cmdOutput = cmdOutput + new String(buffer, 0, len);
				}
			}
			catch (IOException e)
			{
				// Recorded so didFail() can report it to the caller.
				failed = true;
				e.printStackTrace();
			}
			finally
			{
				shutdown();
			}
		}

		/**
		 * Builds an instance of ExecReader.
		 * @param bstrm  Stream to read from.
		 */
		public ExecReader(BufferedInputStream bstrm, Process proc)
		{
			super(bstrm, proc);
		}
	}

	/**
	 * Copies the output or error results of the exec
	 * to an output stream.
	 *
	 */
	private static class ExecCopier extends ExecBase
	{
		private BufferedOutputStream outFile;

		/* (non-Java-doc)
		 * @see java.lang.Thread#run()
		 */
		public void run()
		{
			int SIZE = 1024;
			byte [] buffer = new byte[SIZE];
			int len;
			try
			{
				int loopCnt = 0;
				while ((len = bStream.read(buffer, 0, SIZE)) != -1)
				{
					outFile.write(buffer, 0, len);
				}

				// Flushed only after a normal end of stream. The stream belongs to the caller and
				// is not closed here.
				outFile.flush();
			}
			catch (IOException e)
			{
				failed = true;
				e.printStackTrace();
			}
			finally
			{
				shutdown();
			}
		}

		/**
		 * Builds an instance of ExecCopier.
		 * @param bstrm  Stream to read from.
		 * @param out  Stream to write to.
		 */
		public ExecCopier(BufferedInputStream bstrm, BufferedOutputStream out, Process proc)
		{
			super(bstrm, proc);
			outFile = out;
		}
	}
}
