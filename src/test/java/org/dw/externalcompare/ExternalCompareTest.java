/*
 * Tests the plug-in inside a running workbench, with a shell script standing in as the compare
 * program. setUp waits for the plug-in's startup, then writes a script that appends one line per
 * launch to a calls file and points the shared preference store at it. Each test opens a compare
 * editor or runs the menu command, then pumps the UI event loop with waitUntil. It then reads
 * either the calls file or the debug log. tearDown closes all editors and resets both preferences,
 * so each test starts from the defaults.
 */
package org.dw.externalcompare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.dw.externalcompare.preferences.PreferenceConstants;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the plug-in as the workbench loads it, with a shell script as the compare program.
 */
public class ExternalCompareTest {

	/**
	 * The plug-in's own store, so values set here are the ones the plug-in reads when it launches.
	 */
	private final IPreferenceStore store = Activator.getPlugin().getPreferenceStore();
	/**
	 * Set afresh in each setUp, inside a new temporary folder, so no launches from earlier tests
	 * are seen.
	 */
	private Path calls;

	@BeforeEach
	public void setUp() throws Exception {
		// the listeners are registered by earlyStartup(), which the workbench runs in the background
		waitUntil(() -> debugLog().contains("Activator.earlyStartup(): Adding WindowListener"), 60000);
		Path folder = Files.createTempDirectory("externalcompare");
		calls = folder.resolve("calls");
		Path program = folder.resolve("compare.sh");
		// Each launch appends "$1|contents of $1|$2|contents of $2" as one line. The tests split
		// it on '|', which works because the texts contain no '|' or newline.
		Files.writeString(program, "#!/bin/sh\necho \"$1|$(cat \"$1\")|$2|$(cat \"$2\")\" >> " + calls + "\n");
		// The script is only runnable as a program when it is executable.
		program.toFile().setExecutable(true);
		store.setValue(PreferenceConstants.P_COMPARE_EDITOR, program.toString());
	}

	@AfterEach
	public void tearDown() {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		store.setToDefault(PreferenceConstants.P_COMPARE_EDITOR);
		store.setToDefault(PreferenceConstants.P_AUTO_RUN_COMPARE_EDITOR);
	}

	@Test
	public void autoRunLaunchesTheProgramOnceWithBothSides() throws Exception {
		// tearDown resets both preferences, so these checks see the defaults: an empty program
		// path and auto-run on.
		assertEquals("", store.getDefaultString(PreferenceConstants.P_COMPARE_EDITOR));
		assertTrue(store.getBoolean(PreferenceConstants.P_AUTO_RUN_COMPARE_EDITOR));

		openCompareEditor();
		waitUntil(() -> !calls().isEmpty(), 30000);
		String[] call = calls().get(0).split("\\|");
		// Keeps the digits between the last '_' and the trailing 'L'; for example "…/left.txt_42L"
		// gives "42". The right file must carry the same number with an 'R' suffix.
		String millis = call[0].replaceAll(".*_(\\d+)L$", "$1");
		assertEquals(new File(FileUtils.getTempPath(), "left.txt_" + millis + "L").getPath(), call[0]);
		assertEquals("left text", call[1]);
		assertEquals(new File(FileUtils.getTempPath(), "right.txt_" + millis + "R").getPath(), call[2]);
		assertEquals("right text", call[3]);
		// The temporary side files are expected to be removed once the program returns.
		waitUntil(() -> !new File(call[0]).exists() && !new File(call[2]).exists(), 10000);
		assertFalse(new File(call[0]).exists() || new File(call[2]).exists());
		// Only pumps events for 3 s, giving a second launch time to appear before the count is
		// checked.
		waitUntil(() -> false, 3000);
		assertEquals(1, calls().size());
	}

	@Test
	public void autoRunOffLaunchesNothing() throws Exception {
		store.setValue(PreferenceConstants.P_AUTO_RUN_COMPARE_EDITOR, false);
		openCompareEditor();
		waitUntil(() -> false, 5000);
		assertTrue(calls().isEmpty());
	}

	@Test
	public void menuCommandLaunchesTheProgramOnTheActiveCompareEditor() throws Exception {
		store.setValue(PreferenceConstants.P_AUTO_RUN_COMPARE_EDITOR, false);
		openCompareEditor();
		// The command acts on the active editor, so it must be open before the command runs.
		waitUntil(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor() != null, 10000);
		executeCommand();
		waitUntil(() -> !calls().isEmpty(), 30000);
		assertEquals(1, calls().size());
		assertTrue(calls().get(0).matches(".*L\\|left text\\|.*R\\|right text"), calls().get(0));
	}

	@Test
	public void menuCommandWithoutEditorShowsInformation() throws Exception {
		Display display = Display.getCurrent();
		StringBuilder message = new StringBuilder();
		// Armed before the command so that it fires from the event loop while the command is
		// running. It re-arms every 100 ms until a visible shell titled with the plug-in's name
		// appears, then records its label texts and closes it.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && Activator.PLUGIN_DISPLAY_NAME.equals(shell.getText())) {
						message.append(texts(shell));
						shell.close();
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
		executeCommand();
		assertTrue(message.toString().startsWith("There is no open compare editor."), message.toString());
		assertTrue(calls().isEmpty());
	}

	@Test
	public void unsetOrMissingProgramIsLogged() throws Exception {
		store.setToDefault(PreferenceConstants.P_COMPARE_EDITOR);
		assertLogged("Please set the compare editor in the eclipse preferences.");
		// A sibling of the calls file in the same temporary folder, which is never created.
		Path missing = calls.resolveSibling("missing");
		store.setValue(PreferenceConstants.P_COMPARE_EDITOR, missing.toString());
		assertLogged("Compare editor \"" + missing + "\" does not exist.");
	}

	@Test
	public void programThatCannotRunIsLogged() throws Exception {
		// An empty file that is never made executable, so starting it fails.
		Path program = Files.writeString(calls.resolveSibling("not-executable"), "");
		store.setValue(PreferenceConstants.P_COMPARE_EDITOR, program.toString());
		assertLogged("Exception from launchExternalEditor(): Cannot run program \"" + program + "\"");
	}

	/**
	 * Opens a compare editor and expects the message in the debug log, and no launch.
	 */
	private void assertLogged(String message) throws Exception {
		// The log grows across tests; only text written after this offset is searched.
		int logged = debugLog().length();
		openCompareEditor();
		waitUntil(() -> debugLog().substring(logged).contains(message), 30000);
		assertTrue(debugLog().substring(logged).contains(message), debugLog().substring(logged));
		assertTrue(calls().isEmpty());
	}

	private static void executeCommand() throws Exception {
		PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand("org.dw.externalcompare.openExternalComparer", null);
	}

	private static String texts(Control control) {
		// Concatenates the texts of all labels under the control depth-first, with no separator.
		String text = control instanceof Label label ? label.getText() : "";
		if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				text += texts(child);
			}
		}
		return text;
	}

	/**
	 * Opens Eclipse's compare editor on two texts.
	 */
	static void openCompareEditor() {
		CompareEditorInput input = new CompareEditorInput(new CompareConfiguration()) {
			@Override
			protected Object prepareInput(IProgressMonitor monitor) {
				// These names end up in the temporary file names that the first test checks.
				return new DiffNode(new Text("left.txt", "left text"), new Text("right.txt", "right text"));
			}
		};
		input.setTitle("left.txt - right.txt");
		CompareUI.openCompareEditor(input);
	}

	/**
	 * Runs the workbench's event loop until the condition holds or the time is up.
	 */
	static void waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		// Must run on the UI thread, because Display.getCurrent() returns null on other threads.
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// Dispatches all pending events before sleeping, so editor opening and dialogs can
			// progress while the test waits.
			while (display.readAndDispatch()) {
			}
			Thread.sleep(50);
		}
	}

	static String debugLog() {
		try {
			// A missing variable, a missing file or a read error all yield "", so callers simply
			// see no text yet.
			return Files.readString(Path.of(System.getenv("org_dw_externalcompare_debugfile")));
		} catch (Exception e) {
			return "";
		}
	}

	private List<String> calls() {
		try {
			// Before the first launch the file does not exist, which reads as no calls.
			return Files.readAllLines(calls);
		} catch (Exception e) {
			return List.of();
		}
	}

	private static class Text implements ITypedElement, IStreamContentAccessor {
		private final String name;
		private final String content;

		Text(String name, String content) {
			this.name = name;
			this.content = content;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Image getImage() {
			return null;
		}

		@Override
		public String getType() {
			return ITypedElement.TEXT_TYPE;
		}

		@Override
		public InputStream getContents() {
			// Uses the platform default charset, which is enough for these ASCII texts.
			return new ByteArrayInputStream(content.getBytes());
		}
	}
}
