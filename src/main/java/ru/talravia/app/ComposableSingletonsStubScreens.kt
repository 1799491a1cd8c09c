/*
 * Builds one reusable composable lambda per stub-screen slot and keeps it in a singleton, so every
 * caller reading a field gets the same instance rather than a fresh lambda. Each field passes an
 * Int key, the flag false and a StubScreensLambdaN body to composableLambdaInstance, then casts
 * the result to the shape its call site needs. The shapes are content with a LazyItemScope,
 * LazyGridItemScope or RowScope receiver, and plain content with no receiver. In each shape the
 * last two parameters are the Composer and the Int bitmask of changed arguments. No field reads
 * another, so declaration order changes no value.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda instances for the stub screens; each is registered under its fixed group key.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$StubScreensKt` {
    /**
     * composableLambdaInstance takes the group key, the tracked flag and the body in that order,
     * and returns a lambda that can be invoked at several arities. The cast is unchecked because
     * type arguments are erased at run time. It only checks that the result is some Function3, not
     * that StubScreensLambda1 itself takes a receiver, a Composer and an Int. A body of the wrong
     * shape therefore fails only when this field is invoked, not when the object is created.
     */
    internal val lambda_1: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        2097055318,
        false,
        StubScreensLambda1
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    /**
     * The key is used as the restart group key each time the lambda runs. Changing it, here
     * -1749796393, makes the composition see a different group at that position, so state
     * remembered inside the old group is not carried over to the new one.
     */
    internal val lambda_2: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1749796393,
        false,
        StubScreensLambda2
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    /**
     * With tracked set to false the instance does not record the scopes that read it, so nothing
     * is invalidated through it. That is consistent with how the field is declared: it exposes
     * only the function type, so callers have no update method through which to swap in a new
     * body.
     */
    internal val lambda_3: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        -853565223,
        false,
        StubScreensLambda3
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    /**
     * Many of the following fields take RowScope as their first parameter, so they fit slots
     * declared as RowScope content. The receiver is supplied by whatever row layout invokes them,
     * not by this object.
     */
    internal val lambda_4: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -374965681,
        false,
        StubScreensLambda4
    ) as Function3<RowScope, Composer?, Int, Unit>

    /**
     * A RowScope field is invoked as lambda_5(rowScope, composer, changed): the receiver comes
     * first, then the current Composer, then the changed bitmask that the body consults when
     * deciding whether it can skip.
     */
    internal val lambda_5: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        2076897652,
        false,
        StubScreensLambda5
    ) as Function3<RowScope, Composer?, Int, Unit>

    /**
     * All fields are created together the first time any member of this object is touched, because
     * JVM class initialization runs every initializer once and in declaration order. An exception
     * thrown while evaluating any one of them leaves the whole object unusable, not just that
     * field.
     */
    internal val lambda_6: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -2067618723,
        false,
        StubScreensLambda6
    ) as Function3<RowScope, Composer?, Int, Unit>

    /**
     * The same instance is returned on every read. A composable that receives lambda_7 as a
     * parameter therefore sees an argument equal to the one from its previous call and can be
     * skipped on recomposition, which a lambda created anew at each call would prevent.
     */
    internal val lambda_7: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        2067568628,
        false,
        StubScreensLambda7
    ) as Function3<RowScope, Composer?, Int, Unit>

    /**
     * The internal modifier limits readers to the module that holds this object. The lambda_N name
     * is the only link between a call site and its field, so renaming or renumbering fields means
     * updating every call site that uses them.
     */
    internal val lambda_8: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        1407714701,
        false,
        StubScreensLambda8
    ) as Function3<RowScope, Composer?, Int, Unit>

    /**
     * Although the declared Composer parameter is nullable, the instance's own invoke takes a
     * non-null Composer, so callers must pass the current composer rather than null.
     */
    internal val lambda_9: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        1746416388,
        false,
        StubScreensLambda9
    ) as Function3<RowScope, Composer?, Int, Unit>

    /**
     * A new field follows the same pattern: a fresh Int key, the flag false, its body object, and
     * a cast whose receiver type and parameter count match what that body accepts.
     */
    internal val lambda_10: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        1960598075,
        false,
        StubScreensLambda10
    ) as Function3<RowScope, Composer?, Int, Unit>

    /**
     * The changed Int is a bitmask packed by the caller. Passing 0, as in lambda_11(rowScope,
     * composer, 0), gives the body no hint that any of its inputs are unchanged.
     */
    internal val lambda_11: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        1147883659,
        false,
        StubScreensLambda11
    ) as Function3<RowScope, Composer?, Int, Unit>

    /**
     * Keys here may be negative. A key is only compared for equality, so its sign carries no
     * meaning.
     */
    internal val lambda_12: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        112518580,
        false,
        StubScreensLambda12
    ) as Function3<RowScope, Composer?, Int, Unit>

    /**
     * lambda_13 returns to the LazyItemScope shape. It belongs in an item slot of a lazy list, and
     * the list supplies the receiver when it composes that item.
     */
    internal val lambda_13: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        1285519179,
        false,
        StubScreensLambda13
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    internal val lambda_14: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1640914352,
        false,
        StubScreensLambda14
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    internal val lambda_15: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        328312222,
        false,
        StubScreensLambda15
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    internal val lambda_16: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        1984861818,
        false,
        StubScreensLambda16
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    /**
     * lambda_17 has no receiver and is cast to Function2, so it fits a plain content slot and is
     * invoked as lambda_17(composer, changed). Casting it to Function3 instead would still pass
     * the cast but would fail when invoked.
     */
    internal val lambda_17: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        1769921029,
        false,
        StubScreensLambda17
    ) as Function2<Composer?, Int, Unit>

    /**
     * Field types are interleaved rather than grouped. The scope of each field has to be read from
     * its own declaration, not inferred from its neighbours.
     */
    internal val lambda_18: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        1837992164,
        false,
        StubScreensLambda18
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    internal val lambda_19: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        -884273818,
        false,
        StubScreensLambda19
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    internal val lambda_20: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        691087631,
        false,
        StubScreensLambda20
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    internal val lambda_21: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        1638728237,
        false,
        StubScreensLambda21
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    internal val lambda_22: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1104584530,
        false,
        StubScreensLambda22
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    /**
     * lambda_23 switches back to RowScope after a run of LazyItemScope fields, so its body,
     * StubScreensLambda23, must accept a row receiver.
     */
    internal val lambda_23: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        1487886264,
        false,
        StubScreensLambda23
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_24: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -624617105,
        false,
        StubScreensLambda24
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_25: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        927037424,
        false,
        StubScreensLambda25
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_26: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -419519972,
        false,
        StubScreensLambda26
    ) as Function3<RowScope, Composer?, Int, Unit>

    /**
     * lambda_27 is a lone LazyItemScope field among RowScope ones. Handing it to a RowScope slot
     * is rejected at compile time because the declared receiver types differ.
     */
    internal val lambda_27: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        1501778389,
        false,
        StubScreensLambda27
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    /**
     * lambda_28 through lambda_41 are all RowScope fields. Each wraps its own StubScreensLambdaN
     * body under its own key, so replacing one body leaves the other fields and their groups
     * untouched.
     */
    internal val lambda_28: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        708000287,
        false,
        StubScreensLambda28
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_29: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -2141147640,
        false,
        StubScreensLambda29
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_30: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        496711399,
        false,
        StubScreensLambda30
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_31: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        1161925127,
        false,
        StubScreensLambda31
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_32: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -100889609,
        false,
        StubScreensLambda32
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_33: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -767750378,
        false,
        StubScreensLambda33
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_34: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        804989334,
        false,
        StubScreensLambda34
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_35: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -237251979,
        false,
        StubScreensLambda35
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_36: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1279493292,
        false,
        StubScreensLambda36
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_37: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        1973232691,
        false,
        StubScreensLambda37
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_38: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -108893880,
        false,
        StubScreensLambda38
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_39: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        1082400753,
        false,
        StubScreensLambda39
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_40: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -2116007590,
        false,
        StubScreensLambda40
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_41: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1684954856,
        false,
        StubScreensLambda41
    ) as Function3<RowScope, Composer?, Int, Unit>

    /**
     * lambda_42 and lambda_43 are consecutive receiver-less fields. Each has its own key, so
     * placing both in one parent composes them as two separate groups.
     */
    internal val lambda_42: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        1282277363,
        false,
        StubScreensLambda42
    ) as Function2<Composer?, Int, Unit>

    internal val lambda_43: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        -649679918,
        false,
        StubScreensLambda43
    ) as Function2<Composer?, Int, Unit>

    internal val lambda_44: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        1286788518,
        false,
        StubScreensLambda44
    ) as Function3<RowScope, Composer?, Int, Unit>

    /**
     * lambda_45 to lambda_47 form a run of LazyItemScope fields, each a separate instance. Reusing
     * one of them for several list items gives every one of those items the same body.
     */
    internal val lambda_45: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        1196055069,
        false,
        StubScreensLambda45
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    internal val lambda_46: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1944520801,
        false,
        StubScreensLambda46
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    internal val lambda_47: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        354706168,
        false,
        StubScreensLambda47
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    internal val lambda_48: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1430864313,
        false,
        StubScreensLambda48
    ) as Function3<RowScope, Composer?, Int, Unit>

    /**
     * lambda_49 is invoked with only a Composer and the changed mask, so no layout scope is
     * available to its body.
     */
    internal val lambda_49: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        1585981735,
        false,
        StubScreensLambda49
    ) as Function2<Composer?, Int, Unit>

    internal val lambda_50: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        -668142116,
        false,
        StubScreensLambda50
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    internal val lambda_51: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1893483560,
        false,
        StubScreensLambda51
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    internal val lambda_52: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        1138421432,
        false,
        StubScreensLambda52
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    internal val lambda_53: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        1317919608,
        false,
        StubScreensLambda53
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_54: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -162949659,
        false,
        StubScreensLambda54
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_55: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1232813111,
        false,
        StubScreensLambda55
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    internal val lambda_56: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1560242934,
        false,
        StubScreensLambda56
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_57: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        755970689,
        false,
        StubScreensLambda57
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_58: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        1056393404,
        false,
        StubScreensLambda58
    ) as Function2<Composer?, Int, Unit>

    internal val lambda_59: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        1964991489,
        false,
        StubScreensLambda59
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_60: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        1086328540,
        false,
        StubScreensLambda60
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_61: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        1330933139,
        false,
        StubScreensLambda61
    ) as Function3<RowScope, Composer?, Int, Unit>

    /**
     * lambda_62 and lambda_63 are stored as values, not called where they are declared. Their
     * bodies run only when a composable invokes them, and again on each recomposition of that
     * group that is not skipped.
     */
    internal val lambda_62: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        1354653276,
        false,
        StubScreensLambda62
    ) as Function2<Composer?, Int, Unit>

    internal val lambda_63: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        1234501644,
        false,
        StubScreensLambda63
    ) as Function2<Composer?, Int, Unit>

    internal val lambda_64: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        382909651,
        false,
        StubScreensLambda64
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_65: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        882062595,
        false,
        StubScreensLambda65
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_66: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        1402853050,
        false,
        StubScreensLambda66
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_67: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        337885819,
        false,
        StubScreensLambda67
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_68: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        1158771623,
        false,
        StubScreensLambda68
    ) as Function2<Composer?, Int, Unit>

    internal val lambda_69: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1840798078,
        false,
        StubScreensLambda69
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_70: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        2008126522,
        false,
        StubScreensLambda70
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_71: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        447813474,
        false,
        StubScreensLambda71
    ) as Function2<Composer?, Int, Unit>

    internal val lambda_72: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        1185552884,
        false,
        StubScreensLambda72
    ) as Function2<Composer?, Int, Unit>

    /**
     * The object holds every field for as long as its class stays loaded. Each instance stays
     * reachable regardless of whether the screen that uses it is still shown.
     */
    internal val lambda_73: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        1038128069,
        false,
        StubScreensLambda73
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_74: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -348471507,
        false,
        StubScreensLambda74
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_75: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        2073414166,
        false,
        StubScreensLambda75
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_76: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        1238287936,
        false,
        StubScreensLambda76
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_77: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1352836352,
        false,
        StubScreensLambda77
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_78: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        -1570779432,
        false,
        StubScreensLambda78
    ) as Function2<Composer?, Int, Unit>

    internal val lambda_79: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        1391388663,
        false,
        StubScreensLambda79
    ) as Function2<Composer?, Int, Unit>

    internal val lambda_80: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        1790900395,
        false,
        StubScreensLambda80
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_81: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        -1997389278,
        false,
        StubScreensLambda81
    ) as Function2<Composer?, Int, Unit>

    internal val lambda_82: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1655805631,
        false,
        StubScreensLambda82
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_83: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        1321029503,
        false,
        StubScreensLambda83
    ) as Function3<RowScope, Composer?, Int, Unit>

    /**
     * lambda_84 and lambda_85 are receiver-less. lambda_88, lambda_89, lambda_92 and lambda_93
     * repeat the same two-field pattern, each pair following a pair of RowScope fields.
     */
    internal val lambda_84: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        1562784410,
        false,
        StubScreensLambda84
    ) as Function2<Composer?, Int, Unit>

    internal val lambda_85: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        392106282,
        false,
        StubScreensLambda85
    ) as Function2<Composer?, Int, Unit>

    internal val lambda_86: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1499563453,
        false,
        StubScreensLambda86
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_87: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        1477271681,
        false,
        StubScreensLambda87
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_88: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        1719026588,
        false,
        StubScreensLambda88
    ) as Function2<Composer?, Int, Unit>

    internal val lambda_89: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        1485032162,
        false,
        StubScreensLambda89
    ) as Function2<Composer?, Int, Unit>

    internal val lambda_90: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1421442364,
        false,
        StubScreensLambda90
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_91: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        1555392770,
        false,
        StubScreensLambda91
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_92: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        1797147677,
        false,
        StubScreensLambda92
    ) as Function2<Composer?, Int, Unit>

    internal val lambda_93: Function2<Composer?, Int, Unit> = composableLambdaInstance(
        1138081596,
        false,
        StubScreensLambda93
    ) as Function2<Composer?, Int, Unit>

    internal val lambda_94: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        1902647230,
        false,
        StubScreensLambda94
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    internal val lambda_95: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        922878828,
        false,
        StubScreensLambda95
    ) as Function3<RowScope, Composer?, Int, Unit>

    /**
     * lambda_96 is the only field with a LazyGridItemScope receiver. It fits item content of a
     * lazy grid, not of a lazy list, whose item slots take LazyItemScope instead.
     */
    internal val lambda_96: Function3<LazyGridItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        -241714467,
        false,
        StubScreensLambda96
    ) as Function3<LazyGridItemScope, Composer?, Int, Unit>

    internal val lambda_97: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1924711741,
        false,
        StubScreensLambda97
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_98: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1598307460,
        false,
        StubScreensLambda98
    ) as Function3<RowScope, Composer?, Int, Unit>

    /**
     * lambda_97 to lambda_104 are a run of RowScope fields. The cast type must stay RowScope for
     * each one, because a body written for a row receiver gets one through no other shape.
     */
    internal val lambda_99: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -692532351,
        false,
        StubScreensLambda99
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_100: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        999923334,
        false,
        StubScreensLambda100
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_101: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        1494822954,
        false,
        StubScreensLambda101
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_102: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        54240683,
        false,
        StubScreensLambda102
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_103: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1198470690,
        false,
        StubScreensLambda103
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_104: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1612656196,
        false,
        StubScreensLambda104
    ) as Function3<RowScope, Composer?, Int, Unit>

    /**
     * lambda_105 is a LazyItemScope field, and lambda_107 to lambda_109 share its shape, with one
     * RowScope field between them.
     */
    internal val lambda_105: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1724188256,
        false,
        StubScreensLambda105
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    internal val lambda_106: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1747347262,
        false,
        StubScreensLambda106
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_107: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        -225373677,
        false,
        StubScreensLambda107
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    internal val lambda_108: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        1383172759,
        false,
        StubScreensLambda108
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    internal val lambda_109: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1693094985,
        false,
        StubScreensLambda109
    ) as Function3<LazyItemScope, Composer?, Int, Unit>

    internal val lambda_110: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1398522374,
        false,
        StubScreensLambda110
    ) as Function3<RowScope, Composer?, Int, Unit>

    internal val lambda_111: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        -1846506419,
        false,
        StubScreensLambda111
    ) as Function3<RowScope, Composer?, Int, Unit>

    /**
     * lambda_112 is the last field. Like every other field, it is created during the object's
     * initialization, so each field added here adds to the work done on first access.
     */
    internal val lambda_112: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(
        682998094,
        false,
        StubScreensLambda112
    ) as Function3<RowScope, Composer?, Int, Unit>
}
