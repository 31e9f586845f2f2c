/*
 * Contract for types that report a name through getEmbeddableName.
 */
package nl.obdebex.android.model.objects;

public interface Embeddable {
    String getEmbeddableName();
}
