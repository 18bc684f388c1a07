/*
 * Keeps one lazily created registry whose ViewHandler is whatever setViewHandler last stored;
 * getViewHandler returns null until then, and SampleData.reset sets it back to null between tests.
 */
package provider;

import view.ViewHandler;

/**
 * Holds the one ViewHandler of the program.
 */
public class ViewHandlerRegistry {

    private static ViewHandlerRegistry instance;

    private ViewHandler viewHandler;

    public static ViewHandlerRegistry getInstance() {
        if (instance == null) {
            instance = new ViewHandlerRegistry();
        }
        return instance;
    }

    public ViewHandler getViewHandler() {
        return viewHandler;
    }

    public void setViewHandler(ViewHandler viewHandler) {
        this.viewHandler = viewHandler;
    }
}
