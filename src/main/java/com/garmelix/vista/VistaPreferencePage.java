/*
 * Preference page that edits two values: the image cache limit in MB and the policy used when that
 * limit is exceeded. createContents builds a text field and a read-only combo, then setValues
 * fills them from the store. performOk writes them back, and performDefaults refills the widgets
 * from the store's defaults. The combo's selection index is stored directly as the policy number,
 * so the label order must match policy constants 0, 1 and 2.
 */
package com.garmelix.vista;

import com.garmelix.editor.ui.UIUtils;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Vista Preference Page
 */
public class VistaPreferencePage extends PreferencePage implements IWorkbenchPreferencePage, IPreferenceConstants {
    
    public static final String ID = "com.garmelix.vista.preferences.VistaPreferencePage";
    
    private Text textMaxMemory;
    private Combo comboMaxImageDataPolicy;
    /**
     * Indexed by policy number: 0 removes images, 1 shows a placeholder, 2 ignores the limit.
     */
    private String[] MAX_IMAGE_DATA_POLICIES = { "Remove some cached images", "Show a placeholder", "Use all available memory" };

    public VistaPreferencePage() {
        setPreferenceStore(ArchiVistaPlugin.getInstance().getPreferenceStore());
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite client = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        client.setLayout(layout);
        
        Group settingsGroup = new Group(client, SWT.NONE);
        settingsGroup.setText("Thumbnail image cache policy");
        settingsGroup.setLayout(new GridLayout(2, false));
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.widthHint = 500;
        settingsGroup.setLayoutData(gd);
        
        Label label = new Label(settingsGroup, SWT.NONE);
        label.setText("Max memory for image cache (MB):");
        
        textMaxMemory = UIUtils.createSingleTextControl(settingsGroup, SWT.BORDER, false);
        textMaxMemory.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // Ensure only a positive number or nothing is entered in the Text
        textMaxMemory.addVerifyListener(e -> {
            String string = ((Text)e.widget).getText();
            // Builds the text as it would read after the edit; typing 5 at the end of 12 gives
            // start 2, end 2 and "125".
            String newText = string.substring(0, e.start) + e.text + string.substring(e.end);
            try {
                int val = Integer.valueOf(newText);
                // Rejects 0 and negative values, so a lone 0 never appears.
                if(val < 1) {
                    e.doit = false;
                }
            }
            catch(NumberFormatException ex) {
                // Rejects any other text that does not parse, such as a lone minus sign or a
                // number beyond int range. An empty field is allowed, and performOk replaces it
                // with the default.
                if(!newText.equals("")) {
                    e.doit = false;
                }
            }
        });
        
        label = new Label(settingsGroup, SWT.NONE);
        label.setText("When maximum memory is reached:");
        
        comboMaxImageDataPolicy = new Combo(settingsGroup, SWT.READ_ONLY);
        comboMaxImageDataPolicy.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        comboMaxImageDataPolicy.setItems(MAX_IMAGE_DATA_POLICIES);
        
        setValues();
        return client;
    }

    private void setValues() {
        // Reads the effective value, which is the default when nothing is stored.
        textMaxMemory.setText(getPreferenceStore().getInt(PREFS_MAX_IMAGE_CACHE_SIZE) + "");
        comboMaxImageDataPolicy.select(getPreferenceStore().getInt(PREFS_MAX_IMAGE_CACHE_POLICY));
    }

    @Override
    public boolean performOk() {
        // An empty field stores the default.
        if(textMaxMemory.getText().isEmpty()) {
            textMaxMemory.setText(getPreferenceStore().getDefaultInt(PREFS_MAX_IMAGE_CACHE_SIZE) + "");
        }
        // The string is stored as is, and the verify listener keeps it a positive integer;
        // ImageMonger reads it back with getInt as MB.
        getPreferenceStore().setValue(PREFS_MAX_IMAGE_CACHE_SIZE, textMaxMemory.getText());
        getPreferenceStore().setValue(PREFS_MAX_IMAGE_CACHE_POLICY, comboMaxImageDataPolicy.getSelectionIndex());
        
        return true;
    }
    
    @Override
    protected void performDefaults() {
        // Only the widgets are reset here; nothing reaches the store until performOk.
        textMaxMemory.setText(getPreferenceStore().getDefaultInt(PREFS_MAX_IMAGE_CACHE_SIZE) + "");
        comboMaxImageDataPolicy.select(getPreferenceStore().getDefaultInt(PREFS_MAX_IMAGE_CACHE_POLICY));
        super.performDefaults();
    }

    @Override
    public void init(IWorkbench workbench) {
    }
}
