/*
 * Gives layer builders two hooks: every naming alias forwards to setOutputName and every closing
 * alias forwards to execute. A subclass therefore implements only those two methods and gets all
 * the synonyms.
 */
package nn;

import androidx.annotation.NonNull;

/**
 * Base of the layer builders. The network files name a layer and then add it to its network in
 * several words; each naming word sets the layer's output name and each closing word runs
 * execute(). The output name is the file of reference floats a test run compares the layer's
 * output with (see Operation), which is why some networks call it a file name.
 */
public abstract class Layer {

    @NonNull
    public abstract Layer setOutputName(@NonNull String outputName);

    /**
     * Each closing word calls this once per call, so calling two closing words on one builder runs
     * it twice.
     */
    public abstract void execute();

    @NonNull
    public Layer name(@NonNull String outputName) {
        return setOutputName(outputName);
    }

    @NonNull
    public Layer fileName(@NonNull String outputName) {
        return setOutputName(outputName);
    }

    @NonNull
    public Layer setOperationName(@NonNull String outputName) {
        return setOutputName(outputName);
    }

    public void add() {
        execute();
    }

    public void build() {
        execute();
    }

    public void commit() {
        execute();
    }

    public void done() {
        execute();
    }
}
