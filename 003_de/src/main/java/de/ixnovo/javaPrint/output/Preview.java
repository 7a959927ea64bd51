/*
 * Shows a print preview window for a B2LayoutDef, with a toolbar for zoom, fit-to-window, page
 * navigation, printing and closing. The caller builds the frame and then must call execute, which
 * sets the layout, prepares its pages and shows the window; painting and every layout calculation
 * read layoutDef, so nothing else works before execute. Opening the window selects page 1 and
 * horizontal fit, and calculatePreview turns zoom and fit flags into a scale and panel size that
 * PanelPreview uses to draw one page. Buttons, the two edit fields and a global key dispatcher all
 * route into setPage, setZoom, setFitToWindow and the scroll helpers, and print hands the chosen
 * dialog settings to Printer. close must be used to leave, because it unregisters the key
 * dispatcher added in the constructor.
 */
package de.ixnovo.javaPrint.output;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.PrinterName;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

public class Preview extends JFrame implements ActionListener, FocusListener,
		KeyEventDispatcher {
	/**
	 * Share of the visible height scrolled by PageUp/PageDown; a 600 px view moves round(600 *
	 * 0.95) = 570 px.
	 */
	private static float NEUER_SEITENBEREICHH_PAGE = 0.95F;
	/**
	 * Share of the visible width or height scrolled by the arrow keys; a 600 px view moves 30 px.
	 */
	private static float NEUER_SEITENBEREICHH_CURSOR = 0.05F;

	public static Font FONT_TEXT = new Font("Dialog", Font.PLAIN, 14);
	public static Font FONT_EDIT = new Font("Monospaced", Font.BOLD, 14);
	private B2LayoutDef layoutDef;

	/**
	 * Offset added to pageNr when setting layoutDef.pageCounter, so the first shown page can carry
	 * a number other than 1.
	 */
	private int startPageNum;
	private PrintService printService;
	private PageRanges pageRanges;
	private Media media;
	private JobName jobName;
	private OrientationRequested orientation;

	/**
	 * Current page, 1-based; setPage accepts 1 up to layoutDef.pageNumber - 1.
	 */
	private int pageNr;
	/**
	 * Zoom value where 102 makes the page width equal the screen width (see calculatePreview);
	 * setZoom accepts 1 to 999.
	 */
	private int zoom;
	private boolean fitHoriz;

	private boolean fitVert;

	/**
	 * Set while Ctrl is held, so PageUp/PageDown change pages instead of scrolling.
	 */
	private boolean controllTasteActive = false;

	class WindowListener extends WindowAdapter {
		@Override
		public void windowOpened(WindowEvent windowevent) {
			// Page and fit are set before pack so the preview panels have a size when the frame is
			// packed.
			setPage(1);
			setFitToWindow(true, false);

			pack();

			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Dimension scrnsize = toolkit.getScreenSize();
			// Frame is 75% of the screen and centred; a 1920x1080 screen gives 1440x810 at (240,
			// 135).
			double w = scrnsize.width * 0.75;
			double h = scrnsize.height * 0.75;
			double x = (scrnsize.width - w) / 2;
			double y = (scrnsize.height - h) / 2;
			setBounds((int) x, (int) y, (int) w, (int) h);

			// Deferred to the event queue so raising the frame and focusing the print button
			// happen after the open event is finished.
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					toFront();
					btnPrint.requestFocus();
				}
			});
		}

		@Override
		public void windowClosing(WindowEvent e) {
			close();
		}
	}

	class ToolBar extends JPanel {

		public ToolBar() {
			super(new GridBagLayout());
			setBackground(new Color(180, 180, 180));
		}

		/**
		 * Negative x or y mean "next cell" (RELATIVE) and negative w or h mean "rest of the
		 * row/column" (REMAINDER); every cell fills its area and gets a 2 px inset.
		 */
		private GridBagConstraints createConstraints(int x, int y, int w, int h,
				double wx, double wy, int anchor) {
			GridBagConstraints c = new GridBagConstraints();

			c.gridx = x < 0 ? GridBagConstraints.RELATIVE : x;
			c.gridy = y < 0 ? GridBagConstraints.RELATIVE : y;
			c.gridwidth = w < 0 ? GridBagConstraints.REMAINDER : w;
			c.gridheight = h < 0 ? GridBagConstraints.REMAINDER : h;
			c.anchor = anchor;
			c.fill = GridBagConstraints.BOTH;
			c.weightx = wx;
			c.weighty = wy;
			c.insets = new Insets(2, 2, 2, 2);

			return c;
		}

		public Component add(Component comp, int x, int y, int w, int h,
				double wx, double wy, int anchor) {
			GridBagConstraints c = createConstraints(x, y, w, h, wx, wy, anchor);

			// Text fields get the monospaced edit font; everything else gets the toolbar
			// background, blue text and the plain font.
			if (comp instanceof JTextComponent)
				comp.setFont(FONT_EDIT);
			else {
				comp.setBackground(new Color(180, 180, 180));
				comp.setForeground(Color.blue);
				comp.setFont(FONT_TEXT);
			}

			super.add(comp, c);

			return comp;
		}
	}

	class ToolSeparator extends JPanel {

		public ToolSeparator() {
			setOpaque(false);
		}
	}

	/**
	 * Fixed-size text field; the minimum is pinned to the preferred size so GridBagLayout cannot
	 * shrink it below that size.
	 */
	class ToolEdit extends JTextField {

		public ToolEdit(Dimension preferredSize) {
			super("");

			setPreferredSize(preferredSize);
			setMinimumSize(preferredSize);
		}
	}

	class ToolButton extends JToggleButton {

		public ToolButton(String name, String caption, String toolTip,
				Dimension preferredSize, boolean toggle) {
			super();

			setPreferredSize(preferredSize);
			setMinimumSize(preferredSize);

			setText(caption);
			setToolTipText(toolTip);
			setName(name);
			setIconTextGap(0);
			setMargin(new Insets(0, 0, 0, 0));

			// Non-toggle buttons get a plain button model, so clicking them does not leave them
			// selected; only the fit buttons keep the toggle model.
			if (!toggle)
				setModel(new DefaultButtonModel());
		}

		/**
		 * The constructor calls setText before setName, so when an icon is found here it replaces
		 * the caption; a null name (print and close) keeps the text.
		 */
		@Override
		public void setName(String value) {
			super.setName(value);

			if (value != null) {
				Icon icon = loadIcon("/res/ico/" + value + ".gif");

				if (icon != null) {
					setIcon(icon);
					setText("");
				}
			}
		}

		/**
		 * Looks for the icon on the classpath first and then as a file path with the same name; a
		 * missing file throws, which leaves result null.
		 */
		private Icon loadIcon(String name) {
			final int MAX_IMAGE_SIZE = 16384;
			Icon result = null;
			InputStream is = null;

			try {
				is = getClass().getResourceAsStream(name);

				if (is == null)
					is = new BufferedInputStream(new FileInputStream(name));

				if (is != null) {
					// The image bytes are taken from a single read into a 16384-byte buffer.
					byte[] buf = new byte[MAX_IMAGE_SIZE];
					is.read(buf);

					result = new ImageIcon(Toolkit.getDefaultToolkit()
							.createImage(buf), "?");
				}
			} catch (Exception e) {
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e1) {
						B2Protocol.getInstance().error(e1);
					}
			}

			return result;
		}
	}

	class PanelPreview extends JPanel {

		private double scale;

		public PanelPreview() {
			scale = 1;
		}

		public double getScale() {
			return scale;
		}

		public void setScale(double value) {
			scale = value;
		}

		/**
		 * Draws on a copy of the Graphics so the scale applied here does not carry over to other
		 * painting, and disposes the copy at the end.
		 */
		@Override
		public void paintComponent(Graphics g) {
			Graphics2D printGraphics = (Graphics2D) g.create();

			printGraphics.setColor(Color.WHITE);
			printGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
			printGraphics.setColor(Color.BLACK);
			printGraphics.drawRect(0, 0, this.getWidth() - 1,
					this.getHeight() - 1);

			// Scaling after the white background and border means the page is drawn in paper units
			// while the frame stays in screen pixels.
			printGraphics.scale(scale, scale);

			layoutDef.setGraphics2D(printGraphics);
			// Page counter shown by the layout is offset by startPageNum; with startPageNum 5 and
			// pageNr 1 it is 5.
			layoutDef.pageCounter = startPageNum + pageNr - 1;

			// getPage is zero-based, hence pageNr - 1; a null page leaves only the blank frame.
			B2PaperElement page = layoutDef.getPage(pageNr - 1);

			if (page != null)
				page.draw(0, 0, printGraphics, layoutDef.getInitialContext());

			printGraphics.dispose();
		}
	}

	private ToolBar toolBar;
	private ToolButton btnZoomIn;
	private ToolEdit edtZoom;
	private static Dimension dimSmallBtnSize = new Dimension(32, 32);
	private static Dimension dimBigBtnSize = new Dimension(78, 32);
	private static Dimension dimEdtSize = new Dimension(40, 32);
	private ToolButton btnZoomOut;
	private ToolSeparator sep1;
	private ToolButton btnFitHoriz;
	private ToolButton btnFitVert;
	private ToolSeparator sep2;
	private ToolButton btnFirstPage;
	private ToolButton btnPrevPage;
	private ToolButton btnNextPage;
	private ToolButton btnLastPage;
	private ToolSeparator sep3;
	private ToolButton btnPrint;
	private ToolButton btnClose;
	private ToolEdit edtPageNr;
	private JScrollPane scrollPane;
	private JLabel statusBar;
	protected PanelPreview pnlPreview;
	protected JPanel pnlPreviewBase;

	public Preview() {
		toolBar = new ToolBar();
		btnZoomIn = new ToolButton("ZoomIn", "+", "Vergrößern",
				dimSmallBtnSize, false);
		edtZoom = new ToolEdit(dimEdtSize);
		btnZoomOut = new ToolButton("ZoomOut", "-", "Verkleinern",
				dimSmallBtnSize, false);
		sep1 = new ToolSeparator();
		btnFitHoriz = new ToolButton("FitHoriz", "H", "gesamte Breite",
				dimSmallBtnSize, true);
		btnFitVert = new ToolButton("FitVert", "V", "gesamte Höhe",
				dimSmallBtnSize, true);

		sep2 = new ToolSeparator();
		btnFirstPage = new ToolButton("FirstPage", "<<", "erste Seite",
				dimSmallBtnSize, false);
		btnPrevPage = new ToolButton("PrevPage", "<", "vorherige Seite",
				dimSmallBtnSize, false);
		btnNextPage = new ToolButton("NextPage", ">", "nächste Seite",
				dimSmallBtnSize, false);
		btnLastPage = new ToolButton("LastPage", ">>", "letzte Seite",
				dimSmallBtnSize, false);

		sep3 = new ToolSeparator();
		btnPrint = new ToolButton(null, "Drucken", "Drucken", dimBigBtnSize,
				false);
		btnClose = new ToolButton(null, "Schließen", "Schließen", dimBigBtnSize,
				false);

		edtPageNr = new ToolEdit(dimEdtSize);
		statusBar = new JLabel("TEST");

		getContentPane().setLayout(new BorderLayout());

		// All controls share row 0 and, except the first, flow left to right in the order added.
		toolBar.add(btnZoomOut, 0, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START);
		toolBar.add(edtZoom, -1, 0, 1, 1, 0, 0, GridBagConstraints.WEST);
		toolBar.add(btnZoomIn, -1, 0, 1, 1, 0, 0, GridBagConstraints.WEST);
		toolBar.add(sep1, -1, 0, 1, 1, 0, 0, GridBagConstraints.WEST);
		toolBar.add(btnFitHoriz, -1, 0, 1, 1, 0, 0, GridBagConstraints.WEST);
		toolBar.add(btnFitVert, -1, 0, 1, 1, 0, 0, GridBagConstraints.WEST);

		toolBar.add(sep2, -1, 0, 1, 1, 0, 0, GridBagConstraints.WEST);
		toolBar.add(btnFirstPage, -1, 0, 1, 1, 0, 0, GridBagConstraints.WEST);
		toolBar.add(btnPrevPage, -1, 0, 1, 1, 0, 0, GridBagConstraints.WEST);
		toolBar.add(edtPageNr, -1, 0, 1, 1, 0, 0, GridBagConstraints.WEST);
		toolBar.add(btnNextPage, -1, 0, 1, 1, 0, 0, GridBagConstraints.WEST);
		toolBar.add(btnLastPage, -1, 0, 1, 1, 0, 0, GridBagConstraints.WEST);

		// sep3 is the only cell with horizontal weight, so it takes the spare width and pushes
		// print and close to the right edge.
		toolBar.add(sep3, -1, 0, 1, 1, 1, 0, GridBagConstraints.WEST);
		toolBar.add(btnPrint, -1, 0, 1, 1, 0, 0, GridBagConstraints.EAST);
		toolBar.add(btnClose, -1, 0, 1, 1, 0, 0, GridBagConstraints.EAST);

		edtPageNr.setHorizontalAlignment(JTextField.RIGHT);
		edtZoom.setHorizontalAlignment(JTextField.RIGHT);

		statusBar.setHorizontalAlignment(JLabel.CENTER);

		statusBar.setBackground(new Color(180, 180, 180));

		pnlPreview = new PanelPreview();
		pnlPreviewBase = new JPanel(new GridBagLayout());
		// The preview sits centred in a GridBagLayout base panel; calculatePreview sizes both
		// panels to the scaled page.
		pnlPreviewBase.add(pnlPreview, new GridBagConstraints());

		scrollPane = new JScrollPane(pnlPreviewBase);

		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		getContentPane().add(statusBar, BorderLayout.SOUTH);

		addWindowListener(new WindowListener());

		btnFitHoriz.addActionListener(this);
		btnFitVert.addActionListener(this);
		btnZoomOut.addActionListener(this);
		btnZoomIn.addActionListener(this);
		btnFirstPage.addActionListener(this);
		btnPrevPage.addActionListener(this);
		btnNextPage.addActionListener(this);
		btnLastPage.addActionListener(this);

		// Registered with the global focus manager, so it sees keys for all windows;
		// dispatchKeyEvent filters to this window and close removes it.
		DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager()
				.addKeyEventDispatcher(this);

		btnClose.addActionListener(this);
		btnPrint.addActionListener(this);

		edtPageNr.addFocusListener(this);
		edtZoom.addFocusListener(this);

		// Enforces a minimum frame size of 640x480 and recomputes the preview so the fit modes
		// follow the new size.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent event) {
				setSize(getWidth() < 640 ? 640 : getWidth(), getHeight() < 480 ? 480 : getHeight());
				calculatePreview();
			}
		});
	}

	/**
	 * The last page is layoutDef.pageNumber - 1, matching the range setPage accepts.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnClose)
			close();
		else if (e.getSource() == btnZoomIn)
			zoomIn();
		else if (e.getSource() == btnZoomOut)
			zoomOut();
		else if (e.getSource() == btnFirstPage)
			setPage(1);
		else if (e.getSource() == btnPrevPage)
			movePageUp();
		else if (e.getSource() == btnNextPage)
			movePageDown();
		else if (e.getSource() == btnLastPage)
			setPage(layoutDef.pageNumber - 1);
		else if (e.getSource() == btnFitHoriz)
			toggleFitWindowHrizontal();
		else if (e.getSource() == btnFitVert)
			toggleFitWindowVertical();
		else if (e.getSource() == btnPrint)
			print();
	}

	/**
	 * Acts only when the click leaves the button selected; it then clears vertical fit so only one
	 * fit mode is active.
	 */
	private void toggleFitWindowHrizontal() {
		if (btnFitHoriz.isSelected()) {
			btnFitVert.setSelected(false);
			setFitToWindow(btnFitHoriz.isSelected(), btnFitVert.isSelected());
		}
	}

	private void toggleFitWindowVertical() {
		if (btnFitVert.isSelected()) {
			btnFitHoriz.setSelected(false);
			setFitToWindow(btnFitHoriz.isSelected(), btnFitVert.isSelected());
		}
	}

	public void focusGained(FocusEvent e) {
		if (e.getSource() == edtPageNr)
			edtPageNr.selectAll();
		else if (e.getSource() == edtZoom)
			edtZoom.selectAll();
	}

	/**
	 * Leaving an edit field applies its text; non-numeric input falls back to the current value,
	 * which only rewrites the field.
	 */
	public void focusLost(FocusEvent e) {
		if (e.getSource() == edtPageNr)
			try {
				setPage(Integer.valueOf(edtPageNr.getText()));
			} catch (NumberFormatException nfe) {
				setPage(pageNr);
			}
		else if (e.getSource() == edtZoom)
			try {
				setZoom(Integer.valueOf(edtZoom.getText()));
			} catch (NumberFormatException nfe) {
				setZoom(zoom);
			}
	}

	/**
	 * Steps to the next multiple of 10: 54 becomes 60 and 60 becomes 70.
	 */
	private void zoomIn() {
		setZoom(zoom + 10 - zoom % 10);
	}

	/**
	 * Steps to the previous multiple of 10: 54 becomes 50 and 50 becomes 40; setZoom rejects
	 * results of 0 or less.
	 */
	private void zoomOut() {
		setZoom(zoom - (zoom % 10 == 0 ? 10 : zoom % 10));
	}

	/**
	 * A value from 1 to 999 is applied and turns off both fit modes; a value out of range keeps
	 * the current zoom but still recalculates with the current fit buttons. In both cases the
	 * field is reset to the zoom actually used.
	 */
	private void setZoom(int value) {
		if (value != zoom) {
			if (value > 0 && value < 1000) {
				zoom = value;

				btnFitHoriz.setSelected(false);
				btnFitVert.setSelected(false);
			}

			setFitToWindow(btnFitHoriz.isSelected(), btnFitVert.isSelected());
		}

		edtZoom.setText("" + zoom);
		edtZoom.selectAll();
	}

	/**
	 * Scrolls the base panel to its top edge, used after every page change.
	 */
	private void jumpToSeitenKopf() {
		pnlPreviewBase.scrollRectToVisible(new Rectangle(pnlPreviewBase.getX(), 0,
				pnlPreviewBase.getWidth(), pnlPreviewBase.getParent().getHeight()));
		pnlPreview.repaint();
	}

	/**
	 * The viewport moves the view to a negative y, so -getY() is the scroll offset; maxPosition is
	 * the offset where the page bottom is visible.
	 */
	private void moveDown(float neuerBereichInProzent) {
		int pageHeight = pnlPreviewBase.getHeight();
		int viewHeight = pnlPreviewBase.getParent().getHeight();
		int position = -pnlPreviewBase.getY();
		int maxPosition = pageHeight - viewHeight;

		// Already at the bottom: go to the next page if there is one, otherwise do nothing.
		if (position == maxPosition) {
			if (pageNr < layoutDef.pageNumber - 1)
				movePageDown();

			return;
		}

		// With a 600 px view and 0.95 the step is 570 px; steps round to at least 1 px so small
		// views still move.
		int moveSize = Math.round(viewHeight * neuerBereichInProzent);

		if (moveSize == 0)
			moveSize = 1;

		int newPosition = position + moveSize;

		if (newPosition > maxPosition)
			newPosition = maxPosition;

		pnlPreviewBase.scrollRectToVisible(new Rectangle(pnlPreviewBase.getX(), newPosition,
						pnlPreviewBase.getWidth(), viewHeight));
		pnlPreview.repaint();
	}

	/**
	 * Mirror of moveDown; at the top it switches to the previous page and then scrolls to its
	 * bottom.
	 */
	private void moveUp(float neuerBereichInProzent) {
		int pageHeight = pnlPreviewBase.getHeight();
		int viewHeight = pnlPreviewBase.getParent().getHeight();
		int position = -pnlPreviewBase.getY();
		int minPosition = 0;

		if (position == minPosition) {
			if (pageNr > 1) {
				movePageUp();

				// Runs after movePageUp, whose setPage scrolls to the top, so this scroll to y =
				// pageHeight overrides it and the previous page is shown from its end.
				pnlPreviewBase.scrollRectToVisible(new Rectangle(pnlPreviewBase.getX(),
								pageHeight, pnlPreviewBase.getWidth(), viewHeight));
				pnlPreview.repaint();
			}

			return;
		}

		int moveSize = Math.round(viewHeight * neuerBereichInProzent);

		if (moveSize == 0)
			moveSize = 1;

		int newPosition = position - moveSize;

		if (newPosition < minPosition)
			newPosition = minPosition;

		pnlPreviewBase.scrollRectToVisible(new Rectangle(pnlPreviewBase.getX(), newPosition,
				pnlPreviewBase.getWidth(), viewHeight));
		pnlPreview.repaint();
	}

	/**
	 * Horizontal scrolling never changes the page; at the left edge it does nothing.
	 */
	private void moveLeft(float neuerBereichInProzent) {
		int viewWidth = pnlPreviewBase.getParent().getWidth();
		int position = -pnlPreviewBase.getX();
		int minPosition = 0;

		if (position == minPosition)
			return;

		int moveSize = Math.round(viewWidth * neuerBereichInProzent);

		if (moveSize == 0)
			moveSize = 1;

		int newPosition = position - moveSize;

		if (newPosition < minPosition)
			newPosition = minPosition;

		pnlPreviewBase.scrollRectToVisible(new Rectangle(newPosition, pnlPreviewBase.getY(),
						viewWidth, pnlPreviewBase.getHeight()));
		pnlPreview.repaint();
	}

	/**
	 * maxPosition is the offset where the right page edge is visible; at that point the key is
	 * ignored.
	 */
	private void moveRight(float neuerBereichInProzent) {
		int pageWidth = pnlPreviewBase.getWidth();
		int viewWidth = pnlPreviewBase.getParent().getWidth();
		int position = -pnlPreviewBase.getX();
		int maxPosition = pageWidth - viewWidth;

		if (position == maxPosition)
			return;

		int moveSize = Math.round(viewWidth * neuerBereichInProzent);

		if (moveSize == 0)
			moveSize = 1;

		int newPosition = position + moveSize;

		if (newPosition > maxPosition)
			newPosition = maxPosition;

		pnlPreviewBase.scrollRectToVisible(new Rectangle(newPosition, pnlPreviewBase.getY(),
				viewWidth, pnlPreviewBase.getHeight()));
		pnlPreview.repaint();
	}

	/**
	 * Page numbers outside 1 to pageNumber - 1 keep the current page, so the controls and status
	 * bar are only refreshed.
	 */
	private void setPage(int value) {
		if (value <= 0 || value >= layoutDef.pageNumber)
			value = pageNr;

		// Navigation buttons are updated on every call, also when the page stays the same.
		if (value != pageNr) {
			pageNr = value;
		}

		// First and previous are enabled above page 1, next and last below the last page.
		btnFirstPage.setEnabled(pageNr > 1);
		btnPrevPage.setEnabled(pageNr > 1);
		btnNextPage.setEnabled(pageNr < layoutDef.pageNumber - 1);
		btnLastPage.setEnabled(pageNr < layoutDef.pageNumber - 1);

		jumpToSeitenKopf();

		statusBar.setText("Seite " + pageNr + " von " + (layoutDef.pageNumber - 1));

		edtPageNr.setText("" + pageNr);
		edtPageNr.selectAll();
	}

	/**
	 * Stores both fit flags, mirrors them on the toggle buttons and recomputes scale and size.
	 */
	private void setFitToWindow(boolean value1, boolean value2) {
		fitHoriz = value1;
		fitVert = value2;

		btnFitHoriz.setSelected(fitHoriz);
		btnFitVert.setSelected(fitVert);

		calculatePreview();
	}

	/**
	 * Turns zoom into a scale of zoom / 102 * screenWidth / paperWidth; in fit modes zoom is first
	 * derived from the scroll pane size so the scaled page fills it.
	 */
	private void calculatePreview() {
		Dimension scrnsize = Toolkit.getDefaultToolkit().getScreenSize();
		int pw = layoutDef.getPapierBreite(), ph = layoutDef.getPapierHoehe();

		int vsbp = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				hsbp = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;

		if (fitHoriz || fitVert) {
			// Both fits take the smaller zoom, so the whole page fits in both directions and no
			// scrollbars are shown.
			if (fitHoriz && fitVert) {
				zoom = (int) Math.min(scrollPane.getWidth() * 102.0 / scrnsize.getWidth(),
						scrollPane.getHeight() * 102.0 / scrnsize.getWidth() * pw / ph);

				vsbp = JScrollPane.VERTICAL_SCROLLBAR_NEVER;
				hsbp = JScrollPane.HORIZONTAL_SCROLLBAR_NEVER;
			} else if (fitHoriz) {
				// Width fit: a 1020 px pane on a 1920 px screen gives (int)(1020 * 102 / 1920) =
				// 54; with paper width 2100 the scale is about 0.484 and the page about 1016 px
				// wide.
				zoom = (int) (scrollPane.getWidth() * 102.0 / scrnsize.getWidth());
				vsbp = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
				hsbp = JScrollPane.HORIZONTAL_SCROLLBAR_NEVER;
			} else {
				// Height fit: the extra pw / ph factor makes the scaled page height ph * scale
				// equal the pane height.
				zoom = (int) (scrollPane.getHeight() * 102.0 / scrnsize.getWidth() * pw / ph);
				vsbp = JScrollPane.VERTICAL_SCROLLBAR_NEVER;
				hsbp = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
			}
		}

		edtZoom.setText("" + zoom);

		// Scrollbar policies are only set when they differ from the current one.
		if (vsbp != scrollPane.getVerticalScrollBarPolicy())
			scrollPane.setVerticalScrollBarPolicy(vsbp);

		if (hsbp != scrollPane.getHorizontalScrollBarPolicy())
			scrollPane.setHorizontalScrollBarPolicy(hsbp);

		// Both panels get the scaled page size as actual and preferred size; the preview panel
		// also takes the scale used when painting.
		double scale = zoom / 102.0 * scrnsize.getWidth() / pw;
		double w = pw * scale;
		double h = ph * scale;
		double x = (pnlPreviewBase.getWidth() - w) / 2;
		double y = (pnlPreviewBase.getHeight() - h) / 2;

		Rectangle r = new Rectangle();

		r.setRect(x, y, w, h);

		pnlPreviewBase.setPreferredSize(r.getSize());
		pnlPreviewBase.setSize(r.getSize());
		pnlPreview.setScale(scale);
		pnlPreview.setSize(r.getSize());
		pnlPreview.setPreferredSize(r.getSize());
	}

	/**
	 * Only opens the dialog when at least one print service exists.
	 */
	private void print() {
		PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);

		if (printServices.length > 0) {
			// Margins and paper size from the layout are divided by 10 and given in millimetres; a
			// left margin of 200 becomes 20 mm.
			MediaPrintableArea mediaPrintableArea = new MediaPrintableArea(
					(float) layoutDef.getRandLinks() / 10,
					(float) layoutDef.getRandOben() / 10,
					(float) (layoutDef.getPapierBreite()
							- layoutDef.getRandLinks()
							- layoutDef.getRandRechts()) / 10,
					(float) (layoutDef.getPapierHoehe()
							- layoutDef.getRandOben()
							- layoutDef.getRandUnten()) / 10,
					MediaPrintableArea.MM);
			HashPrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();

			aset.add(pageRanges);
			aset.add(media);
			aset.add(jobName);
			// The printable area is offered in the dialog only when the layout allows margin
			// correction.
			if (layoutDef.isRandKorrigierbar())
				aset.add(mediaPrintableArea);

			// Dialog at (100, 100), preselecting the service found in execute; it returns null
			// when cancelled, and the attribute set then holds the user's choices.
			PrintService service = ServiceUI.printDialog(null, 100, 100, printServices, printService, null, aset);

			if (service != null) {
				jobName = (JobName) aset.get(JobName.class);
				pageRanges = (PageRanges) aset.get(PageRanges.class);

				MediaPrintableArea newMediaPrintableArea = (MediaPrintableArea) aset.get(MediaPrintableArea.class);

				HashMap<String, String> printerNames = new HashMap<String, String>();

				// Printer receives the chosen printer name under the key "drucker", the same key
				// execute reads.
				printerNames.put("drucker", service.getAttribute(PrinterName.class).getValue());

				if (layoutDef.isRandKorrigierbar()) {
					// The first range is used for start page, first and last page. Margin shifts
					// are the dialog's change in mm, truncated to whole mm and then times 10: a
					// top edge moved from 20.0 to 22.5 mm gives 20.
					new Printer().execute(printerNames,
										jobName.getValue(),
										pageRanges.getMembers()[0][0],
										pageRanges.getMembers()[0][0],
										pageRanges.getMembers()[0][1],
										layoutDef,
										(int) (newMediaPrintableArea
												.getY(MediaPrintableArea.MM)
												- mediaPrintableArea.getY(MediaPrintableArea.MM)) * 10,
										(int) (newMediaPrintableArea
												.getX(MediaPrintableArea.MM)
												- mediaPrintableArea.getX(MediaPrintableArea.MM)) * 10);
				} else {
					new Printer().execute(printerNames,
										jobName.getValue(),
										pageRanges.getMembers()[0][0],
										pageRanges.getMembers()[0][0],
										pageRanges.getMembers()[0][1],
										layoutDef);
				}

				// After the job is handed to Printer, the layout's pages are started again from 1
				// to its page count.
				layoutDef.startPages(1, layoutDef.getPageCount());
			}
		}
	}

	/**
	 * Entry point that sets up the job, prepares the layout and shows the window; it throws when
	 * the layout yields no page.
	 */
	public void execute(HashMap<String, String> printerNames, String jobName,
			int startPageNum, int pageFrom, int pageTo, B2LayoutDef layoutDef) {
		printService = getPrintService(printerNames == null ? null
				: printerNames.get("drucker"));
		this.jobName = new JobName(jobName, null);

		// pageTo below pageFrom means "to the end" and is widened to Integer.MAX_VALUE.
		if (pageTo < pageFrom)
			pageTo = Integer.MAX_VALUE;

		// Paper is always A4; only the orientation follows the layout.
		media = MediaSizeName.ISO_A4;

		if (layoutDef.getOrientation() == PageFormat.LANDSCAPE)
			orientation = OrientationRequested.LANDSCAPE;
		else
			orientation = OrientationRequested.PORTRAIT;

		pageNr = pageFrom;
		this.startPageNum = startPageNum;
		this.layoutDef = layoutDef;

		setTitle("Druckvorschau: " + jobName);

		if (orientation == OrientationRequested.LANDSCAPE) {
			// A4 in tenths of a millimetre (2100 x 2970), swapped for landscape and divided by the
			// layout scale; a scale of 2 gives 1485 x 1050 in landscape.
			layoutDef.setPageDimension(2970.0F / layoutDef.getScale(), 2100.0F / layoutDef.getScale());
		} else {
			layoutDef.setPageDimension(2100.0F / layoutDef.getScale(), 2970.0F / layoutDef.getScale());
		}

		try {
			layoutDef.preparePrint();
			layoutDef.startPages(pageFrom, pageTo);

			// After startPages, pageNumber - 1 is the real last page, replacing an open end.
			pageTo = layoutDef.pageNumber - 1;

			if (pageFrom <= pageTo)
				pageRanges = new PageRanges(pageFrom, pageTo);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}

		// Showing the window fires windowOpened, which calls setPage(1); so the preview opens on
		// page 1 whenever a page exists.
		if (pageTo > 0)
			setVisible(true);
		else
			throw new RuntimeException("Keine Druckdaten vorhanden.");
	}

	/**
	 * Returns the service whose name equals the given one, otherwise the system default; a null
	 * name never matches.
	 */
	private PrintService getPrintService(String printerName) {
		PrintService[] ps = PrintServiceLookup.lookupPrintServices(null, null);

		for (int i = 0; i < ps.length; i++)
			if (ps[i].getName().equals(printerName))
				return ps[i];

		return PrintServiceLookup.lookupDefaultPrintService();
	}

	public void close() {
		DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager()
				.removeKeyEventDispatcher(this);
		this.dispose();
	}

	private void movePageDown() {
		setPage(pageNr + 1);
	}

	private void movePageUp() {
		setPage(pageNr - 1);
	}

	/**
	 * Handles keys only while this window has focus and the event is unconsumed; returning true
	 * stops further dispatch.
	 */
	public boolean dispatchKeyEvent(KeyEvent e) {
		if (DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager()
				.getFocusedWindow() == this && !e.isConsumed()) {
			// Navigation keys apply only when neither edit field has focus, so typing into them is
			// left alone.
			if (!edtPageNr.hasFocus() && !edtZoom.hasFocus()) {
				if (e.getID() == KeyEvent.KEY_PRESSED) {
					if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
						controllTasteActive = true;
						e.consume();
						
						return true;
					} else if (e.getKeyCode() == KeyEvent.VK_HOME) {
						setPage(1);
						e.consume();
						
						return true;
					} else if (e.getKeyCode() == KeyEvent.VK_END) {
						setPage(layoutDef.pageNumber - 1);
						e.consume();
						
						return true;
					} else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN && controllTasteActive) {
						movePageDown();
						e.consume();
						
						return true;
					} else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP && controllTasteActive) {
						movePageUp();
						e.consume();
						
						return true;
					} else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
						moveDown(NEUER_SEITENBEREICHH_PAGE);
						e.consume();
						
						return true;
					} else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
						moveUp(NEUER_SEITENBEREICHH_PAGE);
						e.consume();

						return true;
					} else if (e.getKeyCode() == KeyEvent.VK_PLUS) {
						zoomIn();
						e.consume();
						
						return true;
					} else if (e.getKeyCode() == KeyEvent.VK_MINUS) {
						zoomOut();
						e.consume();
						
						return true;
					} else if (e.getKeyCode() == KeyEvent.VK_UP) {
						moveUp(NEUER_SEITENBEREICHH_CURSOR);
						e.consume();
						
						return true;
					} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
						moveDown(NEUER_SEITENBEREICHH_CURSOR);
						e.consume();
						
						return true;
					} else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
						moveLeft(NEUER_SEITENBEREICHH_CURSOR);
						e.consume();

						return true;
					} else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
						moveRight(NEUER_SEITENBEREICHH_CURSOR);
						e.consume();

						return true;
					}
				}
			} else
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					if (edtPageNr.hasFocus())
						try {
							setPage(Integer.valueOf(edtPageNr.getText()));
						} catch (NumberFormatException nfe) {
							setPage(pageNr);
						}
					else
						try {
							setZoom(Integer.valueOf(edtZoom.getText()));
						} catch (NumberFormatException nfe) {
							setZoom(zoom);
						}
				}
		
			// Ctrl release is handled whichever component has focus, so the flag cannot stay set
			// after typing in a field.
			if (e.getID() == KeyEvent.KEY_RELEASED)
				if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
					controllTasteActive = false;
					e.consume();
					
					return true;
				}
		}
		
		return false;
	}
}
