/*
 * Result of a save: the status changes stored, plus text messages for entries reported as
 * duplicates rather than saved.
 */
package com.coder.asset.status.change.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class SaveToAssetStatusChangeResponse {

    private List<AssetStatusChange> savedStatusChanges; // List of successfully saved status changes
    private List<String> duplicateMessages;
}
